// Stands in for the TIMChat demo's presentation module; the app only names the type.
package com.tencent.qcloud.presentation.presenter;

public class ConversationPresenter {
}

/*
 * Declares an empty public class that holds no state and defines no methods.
 */
package com.tencent.qcloud.timchat.adapters;

public class ConversationAdapter {
}

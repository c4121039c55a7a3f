/*
 * Pairs a name with an infoid string, both given to the sole constructor; there is no no-argument
 * constructor, only setters to replace them.
 */
package com.zenmeza.qcst.bean;

public class CarTypeModel {
    private String name;
    private String infoid;

    public String getName() { return name;}
    public void setName(String name) {this.name = name;}
    public String getInfoid() {return infoid; }
    public void setInfoid(String infoid) { this.infoid = infoid; }

    public CarTypeModel(String name, String infoid) {
        this.name = name;
        this.infoid  =infoid;
    }
}

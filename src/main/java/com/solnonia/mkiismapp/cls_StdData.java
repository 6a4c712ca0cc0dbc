package com.solnonia.mkiismapp;

/**
 * One choice of a search dialog's spinner: a master row's id, with its code and name.
 */
public class cls_StdData {

    private Integer _id = null;
    private String _code = "";
    private String _name = "";

    public cls_StdData(Integer id, String name) {
        _id = id;
        _name = name;
    }

    public cls_StdData(Integer id, String code, String name) {
        _id = id;
        _code = code;
        _name = name;
    }

    public Integer getId() {
        return _id;
    }

    public String getCode() {
        return _code;
    }

    public String getName() {
        return _name;
    }
}

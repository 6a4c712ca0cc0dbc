/*
 * Represents one row of the mst_office table and carries it between an SQLite cursor, incoming
 * JSON and outgoing JSON. Create_Table and Drop_Table repeat the mst_office DDL found in SysConst,
 * so the two must change together. An object is filled either from the cursor's current row by
 * column name through set_DBData, or from a JSON object through set_JSONData, and get_JSONData
 * writes the same eleven keys back out. Each of the two readers overwrites all eleven fields.
 */
package com.solnonia.common.dataclass;

import android.database.Cursor;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_mst_office {

    public static final String Create_Table =
            " CREATE TABLE IF NOT EXISTS mst_office (  id_office int   NOT NULL," +
            " nm_office varchar (100) ," +
            " sort_seq int   DEFAULT 0," +
            " kbn_disp char (1)  NOT NULL DEFAULT '1'," +
            " kbn_delete char (1)  NOT NULL DEFAULT '0'," +
            " create_date datetime   NOT NULL," +
            " create_user varchar (20)  NOT NULL," +
            " create_terminal varchar (50)  NOT NULL," +
            " modify_date datetime   NOT NULL," +
            " modify_user varchar (20)  NOT NULL," +
            " modify_terminal varchar (50)  NOT NULL,"+
            "  CONSTRAINT PK_mst_office PRIMARY KEY (id_office));" ;

    public static final String Drop_Table =
            "DROP TABLE IF EXISTS mst_office;" ;

    /**
     * Empty because mst_office has no secondary index; its only key is the primary key on
     * id_office.
     */
    public static final String Create_Index =
            "" ;

    /**
     * Defaults for a blank object: the numeric columns start as null and the text columns start as
     * empty strings.
     */
    private Integer _id_office = null ;
    private String _nm_office = "" ;
    private Integer _sort_seq = null ;
    private String _kbn_disp = "" ;
    private String _kbn_delete = "" ;
    private String _create_date = "" ;
    private String _create_user = "" ;
    private String _create_terminal = "" ;
    private String _modify_date = "" ;
    private String _modify_user = "" ;
    private String _modify_terminal = "" ;

    /**
     * Leaves every field at its default, for callers that fill the row through the setters.
     */
    public cls_mst_office() {
    }

    /**
     * Reads whichever row the cursor is on, so the caller must first move the cursor onto a row.
     */
    public cls_mst_office(Cursor reader) {
        set_DBData(reader) ;
    }

    public cls_mst_office(JSONObject rowJson) throws JSONException {
        set_JSONData(rowJson) ;
    }

    public Integer get_id_office() {
        return _id_office;
    }

    public void set_id_office(Integer value) {
        _id_office = value;
    }

    public String get_nm_office() {
        return _nm_office;
    }

    public void set_nm_office(String value) {
        _nm_office = value;
    }

    public Integer get_sort_seq() {
        return _sort_seq;
    }

    public void set_sort_seq(Integer value) {
        _sort_seq = value;
    }

    public String get_kbn_disp() {
        return _kbn_disp;
    }

    public void set_kbn_disp(String value) {
        _kbn_disp = value;
    }

    public String get_kbn_delete() {
        return _kbn_delete;
    }

    public void set_kbn_delete(String value) {
        _kbn_delete = value;
    }

    public String get_create_date() {
        return _create_date;
    }

    public void set_create_date(String value) {
        _create_date = value;
    }

    public String get_create_user() {
        return _create_user;
    }

    public void set_create_user(String value) {
        _create_user = value;
    }

    public String get_create_terminal() {
        return _create_terminal;
    }

    public void set_create_terminal(String value) {
        _create_terminal = value;
    }

    public String get_modify_date() {
        return _modify_date;
    }

    public void set_modify_date(String value) {
        _modify_date = value;
    }

    public String get_modify_user() {
        return _modify_user;
    }

    public void set_modify_user(String value) {
        _modify_user = value;
    }

    public String get_modify_terminal() {
        return _modify_terminal;
    }

    public void set_modify_terminal(String value) {
        _modify_terminal = value;
    }

    /**
     * Reads each column by name from the current row; the two date columns go through CDBDateToStr
     * and the rest through the plain type readers.
     */
    public void set_DBData(Cursor reader) {
        _id_office = DAO.CDBInteger(reader,  "id_office") ;
        _nm_office = DAO.CDBString(reader,  "nm_office") ;
        _sort_seq = DAO.CDBInteger(reader,  "sort_seq") ;
        _kbn_disp = DAO.CDBString(reader,  "kbn_disp") ;
        _kbn_delete = DAO.CDBString(reader,  "kbn_delete") ;
        _create_date = DAO.CDBDateToStr(reader,  "create_date") ;
        _create_user = DAO.CDBString(reader,  "create_user") ;
        _create_terminal = DAO.CDBString(reader,  "create_terminal") ;
        _modify_date = DAO.CDBDateToStr(reader,  "modify_date") ;
        _modify_user = DAO.CDBString(reader,  "modify_user") ;
        _modify_terminal = DAO.CDBString(reader,  "modify_terminal") ;
    }

    public void set_JSONData(JSONObject rowJson) throws JSONException {
        _id_office = CommBase.CJSONInteger(rowJson,  "id_office") ;
        _nm_office = CommBase.CJSONString(rowJson,  "nm_office") ;
        _sort_seq = CommBase.CJSONInteger(rowJson,  "sort_seq") ;
        _kbn_disp = CommBase.CJSONString(rowJson,  "kbn_disp") ;
        _kbn_delete = CommBase.CJSONString(rowJson,  "kbn_delete") ;
        // The dates are read with getString and trimmed instead of through CommBase, so a row
        // without create_date or modify_date throws JSONException.
        _create_date = rowJson.getString("create_date").trim() ;
        _create_user = CommBase.CJSONString(rowJson,  "create_user") ;
        _create_terminal = CommBase.CJSONString(rowJson,  "create_terminal") ;
        _modify_date = rowJson.getString("modify_date").trim() ;
        _modify_user = CommBase.CJSONString(rowJson,  "modify_user") ;
        _modify_terminal = CommBase.CJSONString(rowJson,  "modify_terminal") ;
    }

    /**
     * The keys match the column names. JSONObject.put removes the key when the value is null, so a
     * null field such as an unset _sort_seq is left out of the output.
     */
    public JSONObject get_JSONData() throws JSONException {

        JSONObject json = new JSONObject() ;

        json.put("id_office" , _id_office) ;
        json.put("nm_office" , _nm_office) ;
        json.put("sort_seq" , _sort_seq) ;
        json.put("kbn_disp" , _kbn_disp) ;
        json.put("kbn_delete" , _kbn_delete) ;
        json.put("create_date" , _create_date) ;
        json.put("create_user" , _create_user) ;
        json.put("create_terminal" , _create_terminal) ;
        json.put("modify_date" , _modify_date) ;
        json.put("modify_user" , _modify_user) ;
        json.put("modify_terminal" , _modify_terminal) ;

        return json;
    }

}

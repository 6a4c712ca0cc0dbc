/*
 * Models one row of mst_syhtype and converts it between a database cursor, JSON received from the
 * server and JSON to send out. Its Create_Table and Drop_Table repeat the mst_syhtype text from
 * SysConst word for word, so a schema change must be made in both places. set_DBData copies the
 * cursor's current row by column name, set_JSONData copies a JSON object, and get_JSONData emits
 * the same eleven keys. Each reader replaces all eleven fields, so no earlier value survives a
 * load.
 */
package com.solnonia.common.dataclass;

import android.database.Cursor;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_mst_syhtype {

    public static final String Create_Table =
            " CREATE TABLE IF NOT EXISTS mst_syhtype (  id_syhtype int   NOT NULL," +
            " nm_syhtype varchar (100) ," +
            " sort_seq int   DEFAULT 0," +
            " kbn_disp char (1)  NOT NULL DEFAULT '1'," +
            " kbn_delete char (1)  NOT NULL DEFAULT '0'," +
            " create_date datetime   NOT NULL," +
            " create_user varchar (20)  NOT NULL," +
            " create_terminal varchar (50)  NOT NULL," +
            " modify_date datetime   NOT NULL," +
            " modify_user varchar (20)  NOT NULL," +
            " modify_terminal varchar (50)  NOT NULL,"+
            "  CONSTRAINT PK_mst_syhtype PRIMARY KEY (id_syhtype));" ;

    public static final String Drop_Table =
            "DROP TABLE IF EXISTS mst_syhtype;" ;

    /**
     * Left empty because mst_syhtype needs no extra index; id_syhtype is already covered by the
     * primary key.
     */
    public static final String Create_Index =
            "" ;

    /**
     * Initial state of a new object: the Integer columns are null and the String columns are empty
     * strings.
     */
    private Integer _id_syhtype = null ;
    private String _nm_syhtype = "" ;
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
     * Keeps the defaults, so the caller sets the values through the setters.
     */
    public cls_mst_syhtype() {
    }

    /**
     * Loads from the row the cursor currently points at, so the cursor must already be moved onto
     * a valid row.
     */
    public cls_mst_syhtype(Cursor reader) {
        set_DBData(reader) ;
    }

    public cls_mst_syhtype(JSONObject rowJson) throws JSONException {
        set_JSONData(rowJson) ;
    }

    public Integer get_id_syhtype() {
        return _id_syhtype;
    }

    public void set_id_syhtype(Integer value) {
        _id_syhtype = value;
    }

    public String get_nm_syhtype() {
        return _nm_syhtype;
    }

    public void set_nm_syhtype(String value) {
        _nm_syhtype = value;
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
     * Each column is looked up by name in the current row; create_date and modify_date use
     * CDBDateToStr, while the other columns use the integer and string readers.
     */
    public void set_DBData(Cursor reader) {
        _id_syhtype = DAO.CDBInteger(reader,  "id_syhtype") ;
        _nm_syhtype = DAO.CDBString(reader,  "nm_syhtype") ;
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
        _id_syhtype = CommBase.CJSONInteger(rowJson,  "id_syhtype") ;
        _nm_syhtype = CommBase.CJSONString(rowJson,  "nm_syhtype") ;
        _sort_seq = CommBase.CJSONInteger(rowJson,  "sort_seq") ;
        _kbn_disp = CommBase.CJSONString(rowJson,  "kbn_disp") ;
        _kbn_delete = CommBase.CJSONString(rowJson,  "kbn_delete") ;
        // Unlike the other columns, the two dates bypass CommBase and use getString with trim, so
        // a missing create_date or modify_date key raises JSONException.
        _create_date = rowJson.getString("create_date").trim() ;
        _create_user = CommBase.CJSONString(rowJson,  "create_user") ;
        _create_terminal = CommBase.CJSONString(rowJson,  "create_terminal") ;
        _modify_date = rowJson.getString("modify_date").trim() ;
        _modify_user = CommBase.CJSONString(rowJson,  "modify_user") ;
        _modify_terminal = CommBase.CJSONString(rowJson,  "modify_terminal") ;
    }

    /**
     * The output keys equal the column names. Because JSONObject.put drops the key for a null
     * value, a null _id_syhtype or _sort_seq does not appear in the result.
     */
    public JSONObject get_JSONData() throws JSONException {

        JSONObject json = new JSONObject() ;

        json.put("id_syhtype" , _id_syhtype) ;
        json.put("nm_syhtype" , _nm_syhtype) ;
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

/*
 * Maps one row of the tbl_zaiko table to a Java object and back, and keeps the table's SQL in the
 * Create_Table, Create_Index and Drop_Table constants. set_DBData fills the fourteen column fields
 * from a Cursor row, set_JSONData fills them from a JSON object, and get_JSONData emits the same
 * fourteen keys. A row is keyed by cd_sikibetu, declared char(3), together with no_zaiko, declared
 * char(13). One extra field, _nm_office, sits outside this mapping: no load or JSON method touches
 * it, so it holds only what its setter is given.
 */
package com.solnonia.common.dataclass;

import android.database.Cursor;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_tbl_zaiko {

    /**
     * IF NOT EXISTS makes a repeat run harmless. date_entry, id_office, id_tantou and no_rel_zaiko
     * may be NULL. flg_cmpexp defaults to '0' and kbn_delete to '0' when an insert omits them.
     */
    public static final String Create_Table  = " CREATE TABLE IF NOT EXISTS tbl_zaiko" +
                                                                " ( " +
                                                                " cd_sikibetu char (3)  NOT NULL" +
                                                                ", no_zaiko char (13)  NOT NULL" +
                                                                ", date_entry datetime  " +
                                                                ", id_office int  " +
                                                                ", id_tantou int  " +
                                                                ", no_rel_zaiko char (13) " +
                                                                ", flg_cmpexp char (1)  DEFAULT '0'" +
                                                                ", kbn_delete char (1)  NOT NULL DEFAULT '0'" +
                                                                ", create_date datetime   NOT NULL" +
                                                                ", create_user varchar (20)  NOT NULL" +
                                                                ", create_terminal varchar (50)  NOT NULL" +
                                                                ", modify_date datetime   NOT NULL" +
                                                                ", modify_user varchar (20)  NOT NULL" +
                                                                ", modify_terminal varchar (50)  NOT NULL" +
                                                                ", " +
                                                                " CONSTRAINT PK_tbl_zaiko PRIMARY KEY (cd_sikibetu, no_zaiko)" +
                                                                ");";

    /**
     * This is an empty string, so the table has no secondary index, only the primary key on
     * (cd_sikibetu, no_zaiko). Lookups by id_office or no_rel_zaiko therefore scan the table.
     */
    public static final String Create_Index  = "";

    public static final String Drop_Table = "DROP TABLE IF EXISTS tbl_zaiko;";


    //フィールド変数
        private String _cd_sikibetu = "";                                       // 識別コード
        /**
         * With _cd_sikibetu this forms the primary key. The column is char(13), and nothing in
         * this class checks a value's length.
         */
        private String _no_zaiko = "";                                          // 在庫　番号
        /**
         * The column is nullable, yet set_JSONData reads it with getString, so on the JSON path
         * this key is required just like create_date and modify_date.
         */
        private String _date_entry = "";                                        // 登録日時
        private Integer _id_office = null;                                      // 拠点　内部ID
        private Integer _id_tantou = null;                                      // 担当者　内部ID

        /**
         * Declared char(13) like no_zaiko, but no constraint in the SQL ties it to an existing
         * no_zaiko.
         */
        private String _no_rel_zaiko = "";                                      // 関連　在庫　番号
        /**
         * The table default is '0', but the field starts as "", so a new object sends "" through
         * get_JSONData until the field is set.
         */
        private String _flg_cmpexp = "";
        private String _kbn_delete = "";                                        // 削除区分
        private String _create_date = "";                                       // 作成日時
        private String _create_user = "";                                       // 作成ユーザ

        private String _create_terminal = "";                                   // 作成端末
        private String _modify_date = "";                                       // 更新日時
        private String _modify_user = "";                                       // 更新ユーザー
        private String _modify_terminal = "";                                   // 更新端末

    // 付加情報
        private String _nm_office = "";


    // コンストラクタ
    public cls_tbl_zaiko() { }

    // コンストラクタ   DBよりカーソルでデータをセット
    public cls_tbl_zaiko(Cursor reader) {
        // _nm_office stays "" after this, because set_DBData does not read it even if the cursor
        // has such a column.
        set_DBData(reader);
    }

    // コンストラクタ   JSONオブジェクトよりデータをセット
    public cls_tbl_zaiko(JSONObject rowJson) throws JSONException {
        // Throws JSONException if date_entry, create_date or modify_date is missing, because
        // set_JSONData reads all three with getString.
        set_JSONData(rowJson);
    }


    // プロパティ(setters and getters)
        public String get_cd_sikibetu() {return _cd_sikibetu;}
        /**
         * Like all the setters here, this stores the value as given, with no length or null check.
         */
        public void set_cd_sikibetu(String value) {
            _cd_sikibetu = value;
        }

        public String get_no_zaiko() {return _no_zaiko;}
        public void set_no_zaiko(String value) {
            _no_zaiko = value;
        }

        public String get_date_entry() {return _date_entry;}
        public void set_date_entry(String value) {
            _date_entry = value;
        }

        public Integer get_id_office() {return _id_office;}
        public void set_id_office(Integer value) {
            _id_office = value;
        }

        public Integer get_id_tantou() {return _id_tantou;}
        public void set_id_tantou(Integer value) {
            _id_tantou = value;
        }

        public String get_no_rel_zaiko() {return _no_rel_zaiko;}
        public void set_no_rel_zaiko(String value) {
            _no_rel_zaiko = value;
        }

        public String get_flg_cmpexp() {return _flg_cmpexp;}
        public void set_flg_cmpexp(String value) {
            _flg_cmpexp = value;
        }

        public String get_kbn_delete() {return _kbn_delete;}
        public void set_kbn_delete(String value) {
            _kbn_delete = value;
        }

        public String get_create_date() {return _create_date;}
        public void set_create_date(String value) {
            _create_date = value;
        }

        public String get_create_user() {return _create_user;}
        public void set_create_user(String value) {
            _create_user = value;
        }

        public String get_create_terminal() {return _create_terminal;}
        public void set_create_terminal(String value) {
            _create_terminal = value;
        }

        public String get_modify_date() {return _modify_date;}
        public void set_modify_date(String value) {
            _modify_date = value;
        }

        public String get_modify_user() {return _modify_user;}
        public void set_modify_user(String value) {
            _modify_user = value;
        }

        public String get_modify_terminal() {return _modify_terminal;}
        public void set_modify_terminal(String value) {
            _modify_terminal = value;
        }

        /**
         * _nm_office is not a tbl_zaiko column, and set_DBData, set_JSONData and get_JSONData all
         * ignore it. A value set here is lost in a JSON round trip. Reloading the same object with
         * set_DBData keeps the office name it held before, even if the new row has a different
         * id_office.
         */
        public String get_nm_office() {return _nm_office;}
        public void set_nm_office(String value) {
            _nm_office = value;
        }


    /**
     * Assigns the fourteen column fields by name from the cursor's current row. The three datetime
     * columns, date_entry among them, go through CDBDateToStr, the two int columns through
     * CDBInteger and the other nine through CDBString.
     */
    public void set_DBData(Cursor reader) {

        _cd_sikibetu = DAO.CDBString(reader, "cd_sikibetu") ;
        _no_zaiko = DAO.CDBString(reader, "no_zaiko") ;
        _date_entry = DAO.CDBDateToStr(reader, "date_entry") ;
        _id_office = DAO.CDBInteger(reader, "id_office") ;
        _id_tantou = DAO.CDBInteger(reader, "id_tantou") ;
        _no_rel_zaiko = DAO.CDBString(reader, "no_rel_zaiko") ;
        _flg_cmpexp = DAO.CDBString(reader, "flg_cmpexp") ;
        _kbn_delete = DAO.CDBString(reader, "kbn_delete") ;
        _create_date = DAO.CDBDateToStr(reader, "create_date") ;
        _create_user = DAO.CDBString(reader, "create_user") ;
        _create_terminal = DAO.CDBString(reader, "create_terminal") ;
        _modify_date = DAO.CDBDateToStr(reader, "modify_date") ;
        _modify_user = DAO.CDBString(reader, "modify_user") ;
        _modify_terminal = DAO.CDBString(reader, "modify_terminal") ;

    }

    /**
     * Fields are assigned in order, and the three date keys use getString, which throws when a key
     * is absent. If only modify_date is missing, eleven fields are already overwritten at the
     * throw. If date_entry is missing, only cd_sikibetu and no_zaiko have been replaced.
     */
    public void set_JSONData(JSONObject rowJson) throws JSONException {

        _cd_sikibetu = CommBase.CJSONString(rowJson, "cd_sikibetu") ;
        _no_zaiko = CommBase.CJSONString(rowJson, "no_zaiko") ;
        // Taken as the trimmed text sent, with none of the CDBDateToStr handling the cursor path
        // applies.
        _date_entry = rowJson.getString("date_entry").trim();
        _id_office = CommBase.CJSONInteger(rowJson, "id_office") ;
        _id_tantou = CommBase.CJSONInteger(rowJson, "id_tantou") ;
        _no_rel_zaiko = CommBase.CJSONString(rowJson, "no_rel_zaiko") ;
        _flg_cmpexp = CommBase.CJSONString(rowJson, "flg_cmpexp") ;
        _kbn_delete = CommBase.CJSONString(rowJson, "kbn_delete") ;
        _create_date = rowJson.getString("create_date").trim();
        _create_user = CommBase.CJSONString(rowJson, "create_user") ;
        _create_terminal = CommBase.CJSONString(rowJson, "create_terminal") ;
        _modify_date = rowJson.getString("modify_date").trim();
        _modify_user = CommBase.CJSONString(rowJson, "modify_user") ;
        _modify_terminal = CommBase.CJSONString(rowJson, "modify_terminal") ;

    }

    /**
     * Emits only the fourteen table columns, not _nm_office. A null id_office or id_tantou drops
     * its key, because JSONObject.put removes a key when given null, while empty-string fields are
     * written out as "".
     */
    public JSONObject get_JSONData() throws JSONException {

        JSONObject  json = new JSONObject();

            json.put("cd_sikibetu", _cd_sikibetu);
            json.put("no_zaiko", _no_zaiko);
            json.put("date_entry", _date_entry);
            json.put("id_office", _id_office);
            json.put("id_tantou", _id_tantou);
            json.put("no_rel_zaiko", _no_rel_zaiko);
            json.put("flg_cmpexp", _flg_cmpexp);
            json.put("kbn_delete", _kbn_delete);
            json.put("create_date", _create_date);
            json.put("create_user", _create_user);
            json.put("create_terminal", _create_terminal);
            json.put("modify_date", _modify_date);
            json.put("modify_user", _modify_user);
            json.put("modify_terminal", _modify_terminal);

        return json;

    }

}

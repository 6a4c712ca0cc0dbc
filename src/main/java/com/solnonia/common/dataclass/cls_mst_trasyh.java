/*
 * Maps one row of the mst_trasyh table to a Java object and back. Create_Table, Create_Index and
 * Drop_Table carry the table's SQL. set_DBData and set_JSONData assign all eleven mapped fields
 * from a Cursor row or from a JSON object, and get_JSONData writes them back out under the same
 * key names. A row is identified by id_office together with seq_trasyh, and it carries the same
 * id_syouhin and cd_syouhin columns as mst_syouhin.
 */
package com.solnonia.common.dataclass;

import android.database.Cursor;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_mst_trasyh {

    /**
     * The primary key is the pair (id_office, seq_trasyh), so a seq_trasyh value may recur under
     * different offices but not twice under one. id_syouhin and cd_syouhin are both nullable, and
     * no foreign key or check ties them to mst_syouhin or to each other.
     */
    public static final String Create_Table  = " CREATE TABLE IF NOT EXISTS mst_trasyh" +
                                                                " ( " +
                                                                " id_office int   NOT NULL" +
                                                                ", seq_trasyh int   NOT NULL" +
                                                                ", id_syouhin int  " +
                                                                ", cd_syouhin varchar (20) " +
                                                                ", kbn_delete char (1)  NOT NULL DEFAULT '0'" +
                                                                ", create_date datetime   NOT NULL" +
                                                                ", create_user varchar (20)  NOT NULL" +
                                                                ", create_terminal varchar (50)  NOT NULL" +
                                                                ", modify_date datetime   NOT NULL" +
                                                                ", modify_user varchar (20)  NOT NULL" +
                                                                ", modify_terminal varchar (50)  NOT NULL" +
                                                                ", " +
                                                                " CONSTRAINT PK_mst_trasyh PRIMARY KEY (id_office, seq_trasyh)" +
                                                                ");";

    /**
     * Indexes id_syouhin, not cd_syouhin, so lookups by product are fast only by internal id. It
     * has no IF NOT EXISTS, so it runs once, after Create_Table.
     */
    public static final String Create_Index  = "CREATE INDEX mst_trasyh_IDX1 ON mst_trasyh (id_syouhin);";

    public static final String Drop_Table = "DROP TABLE IF EXISTS mst_trasyh;";


    //フィールド変数
        private Integer _id_office = null;                                      // 拠点　内部ID
        /**
         * With _id_office this forms the key. Both columns are NOT NULL in the table, while both
         * fields start as null.
         */
        private Integer _seq_trasyh = null;                                     // 連番
        /**
         * Nullable both in the table and here, and get_JSONData drops the id_syouhin key whenever
         * this is null.
         */
        private Integer _id_syouhin = null;                                     // 商品　内部ID
        private String _cd_syouhin = "";                                        // 商品コード
        private String _kbn_delete = "";                                        // 削除区分

        private String _create_date = "";                                       // 作成日時
        private String _create_user = "";                                       // 作成ユーザ
        private String _create_terminal = "";                                   // 作成端末
        private String _modify_date = "";                                       // 更新日時
        private String _modify_user = "";                                       // 更新ユーザ

        private String _modify_terminal = "";                                   // 更新端末


    // コンストラクタ
    public cls_mst_trasyh() { }

    // コンストラクタ   DBよりカーソルでデータをセット
    public cls_mst_trasyh(Cursor reader) {
        // Reads the row the cursor currently points at, and the caller positions the cursor
        // beforehand.
        set_DBData(reader);
    }

    // コンストラクタ   JSONオブジェクトよりデータをセット
    public cls_mst_trasyh(JSONObject rowJson) throws JSONException {
        // A row missing create_date or modify_date makes set_JSONData throw, so no object is
        // produced.
        set_JSONData(rowJson);
    }


    // プロパティ(setters and getters)
        public Integer get_id_office() {return _id_office;}
        /**
         * Like all the setters below, this stores the value as given, with no check.
         */
        public void set_id_office(Integer value) {
            _id_office = value;
        }

        public Integer get_seq_trasyh() {return _seq_trasyh;}
        public void set_seq_trasyh(Integer value) {
            _seq_trasyh = value;
        }

        public Integer get_id_syouhin() {return _id_syouhin;}
        public void set_id_syouhin(Integer value) {
            _id_syouhin = value;
        }

        public String get_cd_syouhin() {return _cd_syouhin;}
        public void set_cd_syouhin(String value) {
            _cd_syouhin = value;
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
     * Assigns all eleven fields by column name from the cursor's current row. CDBInteger handles
     * the three int columns, CDBDateToStr the two datetime columns and CDBString the rest. The
     * query feeding this method needs to return every one of these names.
     */
    public void set_DBData(Cursor reader) {

        _id_office = DAO.CDBInteger(reader, "id_office") ;
        _seq_trasyh = DAO.CDBInteger(reader, "seq_trasyh") ;
        _id_syouhin = DAO.CDBInteger(reader, "id_syouhin") ;
        _cd_syouhin = DAO.CDBString(reader, "cd_syouhin") ;
        _kbn_delete = DAO.CDBString(reader, "kbn_delete") ;
        _create_date = DAO.CDBDateToStr(reader, "create_date") ;
        _create_user = DAO.CDBString(reader, "create_user") ;
        _create_terminal = DAO.CDBString(reader, "create_terminal") ;
        _modify_date = DAO.CDBDateToStr(reader, "modify_date") ;
        _modify_user = DAO.CDBString(reader, "modify_user") ;
        _modify_terminal = DAO.CDBString(reader, "modify_terminal") ;

    }

    /**
     * The date keys are read with getString, which throws JSONException when a key is absent, so
     * create_date and modify_date must both be present. If only modify_date is missing, the first
     * eight fields are already replaced when the exception leaves the method.
     */
    public void set_JSONData(JSONObject rowJson) throws JSONException {

        _id_office = CommBase.CJSONInteger(rowJson, "id_office") ;
        _seq_trasyh = CommBase.CJSONInteger(rowJson, "seq_trasyh") ;
        _id_syouhin = CommBase.CJSONInteger(rowJson, "id_syouhin") ;
        _cd_syouhin = CommBase.CJSONString(rowJson, "cd_syouhin") ;
        _kbn_delete = CommBase.CJSONString(rowJson, "kbn_delete") ;
        // Keeps the JSON text as sent, trimmed, instead of going through CDBDateToStr as the
        // cursor path does, so its format is whatever the JSON carried.
        _create_date = rowJson.getString("create_date").trim();
        _create_user = CommBase.CJSONString(rowJson, "create_user") ;
        _create_terminal = CommBase.CJSONString(rowJson, "create_terminal") ;
        _modify_date = rowJson.getString("modify_date").trim();
        _modify_user = CommBase.CJSONString(rowJson, "modify_user") ;
        _modify_terminal = CommBase.CJSONString(rowJson, "modify_terminal") ;

    }

    /**
     * Builds a new object on each call, with keys matching set_JSONData. A null Integer, such as
     * an unset _seq_trasyh, is left out because JSONObject.put removes the key when the value is
     * null.
     */
    public JSONObject get_JSONData() throws JSONException {

        JSONObject  json = new JSONObject();

            json.put("id_office", _id_office);
            json.put("seq_trasyh", _seq_trasyh);
            json.put("id_syouhin", _id_syouhin);
            json.put("cd_syouhin", _cd_syouhin);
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

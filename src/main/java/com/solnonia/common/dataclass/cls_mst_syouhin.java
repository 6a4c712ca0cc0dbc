/*
 * Maps one row of the mst_syouhin table to a Java object and back. Create_Table, Create_Index and
 * Drop_Table hold the SQL that builds and removes the table, and the fields mirror its columns one
 * to one. A row comes in either from a Cursor through set_DBData or from a JSON object through
 * set_JSONData, and each of these assigns all fourteen mapped fields. get_JSONData turns the
 * fields back into JSON under the same key names. The column names in the SQL, the cursor lookups
 * and the JSON keys must stay identical, because every method finds its values by that name.
 */
package com.solnonia.common.dataclass;

import android.database.Cursor;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one product row and has no database access of its own, so the setters change
 * only this in-memory copy.
 */
public class cls_mst_syouhin {

    /**
     * IF NOT EXISTS leaves an existing table and its rows untouched on a repeat run. id_syouhin
     * alone is the primary key, so two rows with the same id clash even when their cd_syouhin
     * differs, while cd_syouhin itself has no uniqueness rule. An insert that omits kbn_zaiitems,
     * sort_seq, kbn_disp or kbn_delete gets '1', 0, '1' and '0' respectively.
     */
    public static final String Create_Table  = " CREATE TABLE IF NOT EXISTS mst_syouhin" +
                                                                " ( " +
                                                                " id_syouhin int   NOT NULL" +
                                                                ", cd_syouhin varchar (20)  NOT NULL" +
                                                                ", nm_syouhin varchar (100) " +
                                                                ", id_syhtype int  " +
                                                                ", kbn_zaiitems char (1)  DEFAULT '1'" +
                                                                ", sort_seq int   DEFAULT 0" +
                                                                ", kbn_disp char (1)  NOT NULL DEFAULT '1'" +
                                                                ", kbn_delete char (1)  NOT NULL DEFAULT '0'" +
                                                                ", create_date datetime   NOT NULL" +
                                                                ", create_user varchar (20)  NOT NULL" +
                                                                ", create_terminal varchar (50)  NOT NULL" +
                                                                ", modify_date datetime   NOT NULL" +
                                                                ", modify_user varchar (20)  NOT NULL" +
                                                                ", modify_terminal varchar (50)  NOT NULL" +
                                                                ", " +
                                                                " CONSTRAINT PK_mst_syouhin PRIMARY KEY (id_syouhin)" +
                                                                ");";

    /**
     * Indexes cd_syouhin so lookups by product code need not scan the table. The statement has no
     * IF NOT EXISTS, so it runs once and only after Create_Table; a second run on the same
     * database fails because the index name already exists.
     */
    public static final String Create_Index  = "CREATE INDEX mst_syouhin_IDX1 ON mst_syouhin (cd_syouhin);";

    /**
     * IF EXISTS lets this run even on a database where the table was never created.
     */
    public static final String Drop_Table = "DROP TABLE IF EXISTS mst_syouhin;";


    //フィールド変数
        private Integer _id_syouhin = null;                                     // 商品　内部ID
        /**
         * String fields start as empty strings and Integer fields start as null, so a newly built
         * object reports "" for text and null for numbers until something fills it.
         */
        private String _cd_syouhin = "";                                        // 商品コード
        private String _nm_syouhin = "";                                        // 商品名
        /**
         * Integer lets the object hold no value at all, which matches the nullable id_syhtype
         * column.
         */
        private Integer _id_syhtype = null;                                     // 商品種類　内部ID
        private String _kbn_zaiitems = "";                                      // 在庫管理対象区分
        /**
         * The table defaults sort_seq to 0, but this field starts as null, so an object from the
         * no-argument constructor has no sort order.
         */
        private Integer _sort_seq = null;                                       // ソート順

        /**
         * The table defaults kbn_disp to '1' and kbn_delete to '0', but both fields start as "",
         * and get_JSONData sends "" if they are never set.
         */
        private String _kbn_disp = "";                                          // 画面表示区分
        private String _kbn_delete = "";                                        // 削除区分
        /**
         * Both dates are kept as text. The cursor path converts them through DAO.CDBDateToStr, but
         * the JSON path copies the string as sent, only trimmed, so its format is whatever the
         * JSON carried.
         */
        private String _create_date = "";                                       // 作成日時
        private String _create_user = "";                                       // 作成ユーザ
        private String _create_terminal = "";                                   // 作成端末

        private String _modify_date = "";                                       // 更新日時
        private String _modify_user = "";                                       // 更新ユーザ
        private String _modify_terminal = "";                                   // 更新端末


    // コンストラクタ
    public cls_mst_syouhin() { }

    // コンストラクタ   DBよりカーソルでデータをセット
    public cls_mst_syouhin(Cursor reader) {
        // Reads the row the cursor currently points at, so the caller moves the cursor onto a row
        // before constructing.
        set_DBData(reader);
    }

    // コンストラクタ   JSONオブジェクトよりデータをセット
    public cls_mst_syouhin(JSONObject rowJson) throws JSONException {
        // Passes on the JSONException from set_JSONData, so a row lacking create_date or
        // modify_date never yields an object.
        set_JSONData(rowJson);
    }


    // プロパティ(setters and getters)
        public Integer get_id_syouhin() {return _id_syouhin;}
        /**
         * The setters store the value as given, with no null, length or format check; cd_syouhin,
         * for example, is declared varchar(20) in the table.
         */
        public void set_id_syouhin(Integer value) {
            _id_syouhin = value;
        }

        public String get_cd_syouhin() {return _cd_syouhin;}
        public void set_cd_syouhin(String value) {
            _cd_syouhin = value;
        }

        public String get_nm_syouhin() {return _nm_syouhin;}
        public void set_nm_syouhin(String value) {
            _nm_syouhin = value;
        }

        public Integer get_id_syhtype() {return _id_syhtype;}
        public void set_id_syhtype(Integer value) {
            _id_syhtype = value;
        }

        public String get_kbn_zaiitems() {return _kbn_zaiitems;}
        public void set_kbn_zaiitems(String value) {
            _kbn_zaiitems = value;
        }

        public Integer get_sort_seq() {return _sort_seq;}
        public void set_sort_seq(Integer value) {
            _sort_seq = value;
        }

        public String get_kbn_disp() {return _kbn_disp;}
        public void set_kbn_disp(String value) {
            _kbn_disp = value;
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
     * Assigns all fourteen fields from the cursor's current row, looking each one up by column
     * name. The three int columns go through CDBInteger, the two datetime columns through
     * CDBDateToStr and the rest through CDBString. Every name below is looked up whatever the
     * query selected, so a query that feeds this method needs to return all these columns.
     */
    public void set_DBData(Cursor reader) {

        _id_syouhin = DAO.CDBInteger(reader, "id_syouhin") ;
        _cd_syouhin = DAO.CDBString(reader, "cd_syouhin") ;
        _nm_syouhin = DAO.CDBString(reader, "nm_syouhin") ;
        _id_syhtype = DAO.CDBInteger(reader, "id_syhtype") ;
        _kbn_zaiitems = DAO.CDBString(reader, "kbn_zaiitems") ;
        _sort_seq = DAO.CDBInteger(reader, "sort_seq") ;
        _kbn_disp = DAO.CDBString(reader, "kbn_disp") ;
        _kbn_delete = DAO.CDBString(reader, "kbn_delete") ;
        _create_date = DAO.CDBDateToStr(reader, "create_date") ;
        _create_user = DAO.CDBString(reader, "create_user") ;
        _create_terminal = DAO.CDBString(reader, "create_terminal") ;
        _modify_date = DAO.CDBDateToStr(reader, "modify_date") ;
        _modify_user = DAO.CDBString(reader, "modify_user") ;
        _modify_terminal = DAO.CDBString(reader, "modify_terminal") ;

    }

    /**
     * Mirrors set_DBData for a JSON row. getString throws JSONException when a key is absent, so
     * both date keys are required. Fields are assigned in order, so a row whose only gap is
     * modify_date has its first eleven fields replaced before the throw, while modify_date,
     * modify_user and modify_terminal keep their old values.
     */
    public void set_JSONData(JSONObject rowJson) throws JSONException {

        _id_syouhin = CommBase.CJSONInteger(rowJson, "id_syouhin") ;
        _cd_syouhin = CommBase.CJSONString(rowJson, "cd_syouhin") ;
        _nm_syouhin = CommBase.CJSONString(rowJson, "nm_syouhin") ;
        _id_syhtype = CommBase.CJSONInteger(rowJson, "id_syhtype") ;
        _kbn_zaiitems = CommBase.CJSONString(rowJson, "kbn_zaiitems") ;
        _sort_seq = CommBase.CJSONInteger(rowJson, "sort_seq") ;
        _kbn_disp = CommBase.CJSONString(rowJson, "kbn_disp") ;
        _kbn_delete = CommBase.CJSONString(rowJson, "kbn_delete") ;
        // This is read directly instead of through a CommBase helper, and trim() strips any
        // surrounding whitespace from the text.
        _create_date = rowJson.getString("create_date").trim();
        _create_user = CommBase.CJSONString(rowJson, "create_user") ;
        _create_terminal = CommBase.CJSONString(rowJson, "create_terminal") ;
        _modify_date = rowJson.getString("modify_date").trim();
        _modify_user = CommBase.CJSONString(rowJson, "modify_user") ;
        _modify_terminal = CommBase.CJSONString(rowJson, "modify_terminal") ;

    }

    /**
     * Builds a new JSONObject on each call, using the keys that set_JSONData reads, including both
     * required date keys. JSONObject.put with a null value removes the key instead of storing
     * null. As a result, a null Integer field, such as sort_seq on a default-constructed object,
     * leaves its key out of the result entirely.
     */
    public JSONObject get_JSONData() throws JSONException {

        JSONObject  json = new JSONObject();

            json.put("id_syouhin", _id_syouhin);
            json.put("cd_syouhin", _cd_syouhin);
            json.put("nm_syouhin", _nm_syouhin);
            json.put("id_syhtype", _id_syhtype);
            json.put("kbn_zaiitems", _kbn_zaiitems);
            json.put("sort_seq", _sort_seq);
            json.put("kbn_disp", _kbn_disp);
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

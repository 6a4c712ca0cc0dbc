/*
 * Gathers the app-wide settings as static fields: the SQLite file name and schema version, date
 * patterns, the default server address and service path, preference keys, admin-password purpose
 * codes, master-import item names, and the schema itself. CREATE_TABLE holds the DDL for six
 * tables in order, with two CREATE INDEX statements and several empty strings mixed in, and
 * DROP_TABLE removes the same six tables. NM_RCVMST_LIST and KEY_RCVMST_LIST are parallel arrays
 * that pair a label with a code. S_Code, Server_Url and AppSv_Url are not final and start empty,
 * so they act as process-wide state that is filled in at runtime.
 */
package com.solnonia.common;

import android.os.Build;

public class SysConst {

    public static final String DB_NAME = "mk_iism.db" ;				    // データベース
    public static final int DB_VER = 3 ;								// データベースVERSION

    /**
     * Patterns in SimpleDateFormat style, where MM is the month, mm the minutes and HH a 24-hour
     * hour; StrFormatYMD equals the first ten characters of StrFormatDT.
     */
    public static final String StrFormatDT = "yyyy-MM-dd HH:mm:ss" ;	// 日時表示
    public static final String StrFormatYMD = "yyyy-MM-dd" ;			// 年月日表示

    /**
     * Fallback server address including its port; the runtime copy in Server_Url starts empty
     * rather than with this value.
     */
    public static final String Def_Server_Url = "http://sales-server.example:8080" ;
    /**
     * Starts and ends with a slash, so it can follow a host address that has no trailing slash,
     * such as Def_Server_Url.
     */
    public static final String AppSv_Dir = "/iism-sys/tb-crosslink/" ;

    public static final int DEL_DATA_DAY = 15 ;							// データ消す日

    /**
     * Build.HOST is the name of the host that built the system image, not a network name of this
     * device, and it is read only once, when the class loads.
     */
    public static final String Host = Build.HOST ;

    // ActivityRequest
    public static final int REQUEST_CODE = 1 ;

    // 設定保存キー
    public static final String KeyPf_SCode = "Pf_SCode" ;
    /**
     * Keys under which settings are saved; renaming one means values saved under the old key are
     * no longer found.
     */
    public static final String KeyPf_SvURL = "Pf_SvURL" ;
    public static final String KeyCdTantou = "CdTantou" ;
    public static final String KeyNmTantou = "NmTantou" ;

    // パスワード認証
    public static final int AdmPwd_Config = 1 ;
    /**
     * What follows a correct admin password: AdmPwd_Config (1) opens the settings and this (2)
     * starts the master import.
     */
    public static final int AdmPwd_ImpBaseInfo = 2 ;					// 基本マスタインポート

    public static final String OprMode_Pwd = "YOUR_OPERATOR_PASSWORD" ;
    public static final String AdminMode_Pwd = "YOUR_ADMIN_PASSWORD" ;

    // マスタランインボート用パラメータ
    public static final String RMstParam_Type = "mtype" ;

    /**
     * Item names for the master import; unlike the constants around them these fields are not
     * final, so any code can reassign them and every reader sees the new value.
     */
    public static String JItem_Kubun = "kubun" ;
    public static String JItem_Tantou = "tantou" ;
    public static String JItem_RelSyouhin = "relsyouhin" ;
    public static String JItem_Syouhin = "syouhin" ;
    public static String JItem_SRyoukin = "sryoukin" ;
    public static String JItem_SetBunrui = "setbunrui" ;
    public static String JItem_Bunrui = "bunrui" ;

    /**
     * Labels for the master-receive choices; each entry pairs by index with KEY_RCVMST_LIST, so
     * both arrays must keep the same length and order.
     */
    public static final String[] NM_RCVMST_LIST = new String[] {
            "担当者",
            "商品関連",
            "区分",
            "一括"
    } ;

    /**
     * Codes that match NM_RCVMST_LIST by position: index 0 pairs 担当者 with "1", and index 3 pairs
     * 一括 with "99".
     */
    public static final String[] KEY_RCVMST_LIST = new String[] {
            "1",
            "2",
            "3",
            "99"
    } ;

    /**
     * Runtime values shared by the whole process through static state; each is an empty string
     * until something assigns it.
     */
    public static String S_Code = "";
    public static String Server_Url = "";
    public static String AppSv_Url = "";

    // データベース定義
    public static final String[] CREATE_TABLE = new String[]{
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
                    "  CONSTRAINT PK_mst_office PRIMARY KEY (id_office));",
            "",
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
                    "  CONSTRAINT PK_mst_syhtype PRIMARY KEY (id_syhtype));",
            "",
            " CREATE TABLE IF NOT EXISTS mst_syouhin (  id_syouhin int   NOT NULL," +
                    " cd_syouhin varchar (20)  NOT NULL," +
                    " nm_syouhin varchar (100) ," +
                    " id_syhtype int  ," +
                    " kbn_zaiitems char (1)  DEFAULT '1'," +
                    " sort_seq int   DEFAULT 0," +
                    " kbn_disp char (1)  NOT NULL DEFAULT '1'," +
                    " kbn_delete char (1)  NOT NULL DEFAULT '0'," +
                    " create_date datetime   NOT NULL," +
                    " create_user varchar (20)  NOT NULL," +
                    " create_terminal varchar (50)  NOT NULL," +
                    " modify_date datetime   NOT NULL," +
                    " modify_user varchar (20)  NOT NULL," +
                    " modify_terminal varchar (50)  NOT NULL,"+
                    "  CONSTRAINT PK_mst_syouhin PRIMARY KEY (id_syouhin));",
            "CREATE INDEX mst_syouhin_IDX1 ON mst_syouhin (cd_syouhin);",
            " CREATE TABLE IF NOT EXISTS mst_trasyh (  id_office int   NOT NULL," +
                    " seq_trasyh int   NOT NULL," +
                    " id_syouhin int  ," +
                    " cd_syouhin varchar (20) ," +
                    " kbn_delete char (1)  NOT NULL DEFAULT '0'," +
                    " create_date datetime   NOT NULL," +
                    " create_user varchar (20)  NOT NULL," +
                    " create_terminal varchar (50)  NOT NULL," +
                    " modify_date datetime   NOT NULL," +
                    " modify_user varchar (20)  NOT NULL," +
                    " modify_terminal varchar (50)  NOT NULL,"+
                    "  CONSTRAINT PK_mst_trasyh PRIMARY KEY (id_office, seq_trasyh));",
            "CREATE INDEX mst_trasyh_IDX1 ON mst_trasyh (id_syouhin);",
            " CREATE TABLE IF NOT EXISTS tbl_zaiko (  cd_sikibetu char (3)  NOT NULL," +
                    " no_zaiko char (13)  NOT NULL," +
                    " date_entry datetime  ," +
                    " id_office int  ," +
                    " id_tantou int  ," +
                    " no_rel_zaiko char (13) ," +
                    " flg_cmpexp char (1)  DEFAULT '0'," +
                    " kbn_delete char (1)  NOT NULL DEFAULT '0'," +
                    " create_date datetime   NOT NULL," +
                    " create_user varchar (20)  NOT NULL," +
                    " create_terminal varchar (50)  NOT NULL," +
                    " modify_date datetime   NOT NULL," +
                    " modify_user varchar (20)  NOT NULL," +
                    " modify_terminal varchar (50)  NOT NULL,"+
                    "  CONSTRAINT PK_tbl_zaiko PRIMARY KEY (cd_sikibetu, no_zaiko));",
            "",
            " CREATE TABLE IF NOT EXISTS tbl_zaikomei (  cd_sikibetu char (3)  NOT NULL," +
                    " no_zaiko char (13)  NOT NULL," +
                    " seq_zaikomei int   NOT NULL," +
                    " id_syouhin int  ," +
                    " cd_syouhin varchar (20) ," +
                    " nm_syouhin varchar (100) ," +
                    " qnz_nonmaint int  ," +
                    " qnz_cmpmaint int  ," +
                    " qnz_3rdfld int  ," +
                    " qnz_reserved int  ," +
                    " qnz_transche int  ," +
                    " kbn_delete char (1)  NOT NULL DEFAULT '0'," +
                    " create_date datetime   NOT NULL," +
                    " create_user varchar (20)  NOT NULL," +
                    " create_terminal varchar (50)  NOT NULL," +
                    " modify_date datetime   NOT NULL," +
                    " modify_user varchar (20)  NOT NULL," +
                    " modify_terminal varchar (50)  NOT NULL,"+
                    "  CONSTRAINT PK_tbl_zaikomei PRIMARY KEY (cd_sikibetu, no_zaiko, seq_zaikomei));",
            ""
    };

    /**
     * Drops the six tables that CREATE_TABLE creates, and IF EXISTS stops a statement from failing
     * when its table is absent. SQLite drops a table's indexes along with the table, so
     * mst_syouhin_IDX1 and mst_trasyh_IDX1 need no statements of their own. The data classes
     * repeat parts of this DDL in their own Create_Table and Drop_Table, so any change to the
     * schema has to be made in both places.
     */
    public static final String[] DROP_TABLE = new String[]{
            "DROP TABLE IF EXISTS mst_office;",
            "DROP TABLE IF EXISTS mst_syhtype;",
            "DROP TABLE IF EXISTS mst_syouhin;",
            "DROP TABLE IF EXISTS mst_trasyh;",
            "DROP TABLE IF EXISTS tbl_zaiko;",
            "DROP TABLE IF EXISTS tbl_zaikomei;"
    };

    /**
     * No views are defined: this array and DROP_VIEW are both empty, so a loop over either one
     * runs no statements.
     */
    public static final String[] CREATE_VIEW = new String[]{
    };

    public static final String[] DROP_VIEW = new String[]{
    };

}

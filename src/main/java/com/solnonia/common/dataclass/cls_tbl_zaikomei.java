/*
 * Holds one row of the tbl_zaikomei table and moves it between an Android Cursor, a JSONObject and
 * the SQL that creates or drops that table. A row is filled by set_DBData from a Cursor, by
 * set_JSONData from JSON, or built empty and set field by field, and get_JSONData writes the table
 * columns back out as JSON. set_TgSyhzaiko reads the stored quantity columns into the _last_
 * fields and clears the current quantity fields, so a caller can keep the stored values beside new
 * ones it fills in. Every field starts as an empty string or null until a loader or setter runs.
 */
package com.solnonia.common.dataclass;

import android.database.Cursor;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class cls_tbl_zaikomei {

	/**
	 * Together with _no_zaiko and _seq_zaikomei this forms the composite primary key in
	 * Create_Table, so all three must be set before the row can be stored.
	 */
	private String _cd_sikibetu = "";
	private String _no_zaiko = "";
	/**
	 * Integer fields start as null rather than 0, so a caller can tell a value never read or set
	 * apart from a real zero.
	 */
	private Integer _seq_zaikomei = null;
	private Integer _id_syouhin = null;
	private String _cd_syouhin = "";
	private String _nm_syouhin = "";
	private Integer _qnz_nonmaint = null;
	private Integer _qnz_cmpmaint = null;
	private Integer _qnz_3rdfld = null;
	/**
	 * Starts as an empty string here, although the table column defaults to '0' when an insert
	 * leaves it out.
	 */
	private String _kbn_delete = "";
	private String _create_date = "";
	private String _create_user = "";
	private String _create_terminal = "";
	private String _modify_date = "";
	private String _modify_user = "";
	private String _modify_terminal = "";
	private Integer _qnz_reserved = null;

	private Integer _qnz_transche = null;
	/************************
	 * TgSyhzaiko用追加
	 **********************/
	private Integer _last_qnz_nonmaint = null;
	private Integer _last_qnz_cmpmaint = null;
	private Integer _last_qnz_3rdfld = null;
	/**
	 * set_TgSyhzaiko replaces an empty value read from the cursor with "1", so after that call
	 * this field is never empty.
	 */
	private String _kbn_zaiitems = "";
	private Integer _last_qnz_reserved = null;
	private Integer _last_qnz_transche = null;

	public final static String Drop_Table = "DROP TABLE IF EXISTS tbl_zaikomei;";

	public final static String Create_Index = "";


	/**
	 * Quantity columns and the product columns are nullable, matching the Integer fields that may
	 * hold null. The audit columns (create_ and modify_ date, user and terminal) are NOT NULL with
	 * no default, so every insert must supply them.
	 */
	public final static String Create_Table = " CREATE TABLE IF NOT EXISTS tbl_zaikomei" +
	" (  cd_sikibetu char (3)  NOT NULL, no_zaiko char (13)  NOT NULL, " +
	"seq_zaikomei int   NOT NULL, id_syouhin int  , cd_syouhin varchar (20) , " +
	"nm_syouhin varchar (100) , qnz_nonmaint int  , qnz_cmpmaint int  , qnz_3rdfld int  , " +
	"qnz_reserved int  , qnz_transche int  , " +
	"kbn_delete char (1)  NOT NULL DEFAULT '0', " +
	"create_date datetime   NOT NULL, create_user varchar (20)  NOT NULL, " +
	"create_terminal varchar (50)  NOT NULL, modify_date datetime   NOT NULL, " +
	"modify_user varchar (20)  NOT NULL, " +
	"modify_terminal varchar (50)  NOT NULL,  CONSTRAINT PK_tbl_zaikomei PRIMARY KEY" +
	" (cd_sikibetu, no_zaiko, seq_zaikomei)" +
	");";

	public String get_cd_sikibetu() {
		return _cd_sikibetu;
	}
	public void set_cd_sikibetu(String value) {
		_cd_sikibetu = value;
	}
	public String get_no_zaiko() {
		return _no_zaiko;
	}
	public void set_no_zaiko(String value) {
		_no_zaiko = value;
	}
	public Integer get_seq_zaikomei() {
		return _seq_zaikomei;
	}
	public void set_seq_zaikomei(Integer value) {
		_seq_zaikomei = value;
	}
	public Integer get_id_syouhin() {
		return _id_syouhin;
	}
	public void set_id_syouhin(Integer value) {
		_id_syouhin = value;
	}
	public String get_cd_syouhin() {
		return _cd_syouhin;
	}
	public void set_cd_syouhin(String value) {
		_cd_syouhin = value;
	}
	public String get_nm_syouhin() {
		return _nm_syouhin;
	}
	public void set_nm_syouhin(String value) {
		_nm_syouhin = value;
	}
	public Integer get_qnz_nonmaint() {
		return _qnz_nonmaint;
	}
	public void set_qnz_nonmaint(Integer value) {
		_qnz_nonmaint = value;
	}
	public Integer get_qnz_cmpmaint() {
		return _qnz_cmpmaint;
	}
	public void set_qnz_cmpmaint(Integer value) {
		_qnz_cmpmaint = value;
	}
	public Integer get_qnz_3rdfld() {
		return _qnz_3rdfld;
	}
	public void set_qnz_3rdfld(Integer value) {
		_qnz_3rdfld = value;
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
	public Integer get_qnz_reserved() {
		return _qnz_reserved;
	}
	public void set_qnz_reserved(Integer value) {
		_qnz_reserved = value;
	}
	public Integer get_qnz_transche() {
		return _qnz_transche;
	}
	public void set_qnz_transche(Integer value) {
		_qnz_transche = value;
	}
	public String get_kbn_zaiitems() {
		return _kbn_zaiitems;
	}
	public void set_kbn_zaiitems(String _kbn_zaiitems) {
		this._kbn_zaiitems = _kbn_zaiitems;
	}
	public Integer get_last_qnz_cmpmaint() {
		return _last_qnz_cmpmaint;
	}
	public void set_last_qnz_cmpmaint(Integer _last_qnz_cmpmaint) {
		this._last_qnz_cmpmaint = _last_qnz_cmpmaint;
	}
	public Integer get_last_qnz_3rdfld() {
		return _last_qnz_3rdfld;
	}
	public void set_last_qnz_3rdfld(Integer _last_qnz_3rdfld) {
		this._last_qnz_3rdfld = _last_qnz_3rdfld;
	}
	public Integer get_last_qnz_nonmaint() {
		return _last_qnz_nonmaint;
	}
	public void set_last_qnz_nonmaint(Integer _last_qnz_nonmaint) {
		this._last_qnz_nonmaint = _last_qnz_nonmaint;
	}
	public Integer get_last_qnz_reserved() {
		return _last_qnz_reserved;
	}
	public void set_last_qnz_reserved(Integer _last_qnz_reserved) {
		this._last_qnz_reserved = _last_qnz_reserved;
	}
	public Integer get_last_qnz_transche() {
		return _last_qnz_transche;
	}
	public void set_last_qnz_transche(Integer _last_qnz_transche) {
		this._last_qnz_transche = _last_qnz_transche;
	}
	/**
	 * Reads each table column by name from the row the Cursor is currently on, so the caller must
	 * have moved the Cursor to a row first. Date columns go through CDBDateToStr to become
	 * strings. The _last_ fields and _kbn_zaiitems are not touched and keep whatever they held
	 * before.
	 */
	public void set_DBData(Cursor reader) {
		_cd_sikibetu = DAO.CDBString(reader, "cd_sikibetu");
		_no_zaiko = DAO.CDBString(reader, "no_zaiko");
		_seq_zaikomei = DAO.CDBInteger(reader, "seq_zaikomei");
		_id_syouhin = DAO.CDBInteger(reader, "id_syouhin");
		_cd_syouhin = DAO.CDBString(reader, "cd_syouhin");
		_nm_syouhin = DAO.CDBString(reader, "nm_syouhin");
		_qnz_nonmaint = DAO.CDBInteger(reader, "qnz_nonmaint");
		_qnz_cmpmaint = DAO.CDBInteger(reader, "qnz_cmpmaint");
		_qnz_3rdfld = DAO.CDBInteger(reader, "qnz_3rdfld");
		_kbn_delete = DAO.CDBString(reader, "kbn_delete");
		_create_date = DAO.CDBDateToStr(reader, "create_date");
		_create_user = DAO.CDBString(reader, "create_user");
		_create_terminal = DAO.CDBString(reader, "create_terminal");
		_modify_date = DAO.CDBDateToStr(reader, "modify_date");
		_modify_user = DAO.CDBString(reader, "modify_user");
		_modify_terminal = DAO.CDBString(reader, "modify_terminal");
		_qnz_reserved = DAO.CDBInteger(reader, "qnz_reserved");
		_qnz_transche = DAO.CDBInteger(reader, "qnz_transche");
	}

	/**
	 * Expects a cursor that also carries a kbn_zaiitems column, which tbl_zaikomei itself lacks,
	 * so the source is a query result rather than this table alone. kbn_delete and the audit
	 * fields are not read and keep their earlier values.
	 */
	public void set_TgSyhzaiko(Cursor reader) {
		_cd_sikibetu = DAO.CDBString(reader, "cd_sikibetu");
		_no_zaiko = DAO.CDBString(reader, "no_zaiko");
		_seq_zaikomei = DAO.CDBInteger(reader, "seq_zaikomei");
		_id_syouhin = DAO.CDBInteger(reader, "id_syouhin");
		_cd_syouhin = DAO.CDBString(reader, "cd_syouhin");
		_nm_syouhin = DAO.CDBString(reader, "nm_syouhin");
		_kbn_zaiitems = DAO.CDBString(reader, "kbn_zaiitems");
		if (_kbn_zaiitems.equals("")) {
			_kbn_zaiitems = "1";
		}
		// The quantities stored in the database go into the _last_ fields rather than the current
		// ones. Example: a row with qnz_nonmaint 5 leaves get_last_qnz_nonmaint at 5 and
		// get_qnz_nonmaint at null.
		_last_qnz_nonmaint = DAO.CDBInteger(reader, "qnz_nonmaint");
		_last_qnz_cmpmaint = DAO.CDBInteger(reader, "qnz_cmpmaint");
		_last_qnz_3rdfld = DAO.CDBInteger(reader, "qnz_3rdfld");
		_last_qnz_reserved = DAO.CDBInteger(reader, "qnz_reserved");
		_last_qnz_transche = DAO.CDBInteger(reader, "qnz_transche");
		// Clearing the current quantities means any value they hold later was set by the caller
		// after this load, not carried over from the database row.
		_qnz_nonmaint = null;
		_qnz_cmpmaint = null;
		_qnz_3rdfld = null;
		_qnz_reserved = null;
		_qnz_transche = null;
	}


	/**
	 * Uses the same keys that get_JSONData writes, so a row survives a round trip through JSON for
	 * these fields.
	 */
	public void set_JSONData(JSONObject rowJson)
			throws JSONException {
		_cd_sikibetu = CommBase.CJSONString(rowJson, "cd_sikibetu");
		_no_zaiko = CommBase.CJSONString(rowJson, "no_zaiko");
		_seq_zaikomei = CommBase.CJSONInteger(rowJson, "seq_zaikomei");
		_id_syouhin = CommBase.CJSONInteger(rowJson, "id_syouhin");
		_cd_syouhin = CommBase.CJSONString(rowJson, "cd_syouhin");
		_nm_syouhin = CommBase.CJSONString(rowJson, "nm_syouhin");
		_qnz_nonmaint = CommBase.CJSONInteger(rowJson, "qnz_nonmaint");
		_qnz_cmpmaint = CommBase.CJSONInteger(rowJson, "qnz_cmpmaint");
		_qnz_3rdfld = CommBase.CJSONInteger(rowJson, "qnz_3rdfld");
		_kbn_delete = CommBase.CJSONString(rowJson, "kbn_delete");
		// getString throws JSONException when create_date or modify_date is absent, so both keys
		// must be present in the incoming object. The trim drops padding around the date text.
		_create_date = rowJson.getString("create_date").trim();
		_create_user = CommBase.CJSONString(rowJson, "create_user");
		_create_terminal = CommBase.CJSONString(rowJson, "create_terminal");
		_modify_date = rowJson.getString("modify_date").trim();
		_modify_user = CommBase.CJSONString(rowJson, "modify_user");
		_modify_terminal = CommBase.CJSONString(rowJson, "modify_terminal");
		_qnz_reserved = CommBase.CJSONInteger(rowJson, "qnz_reserved");
		_qnz_transche = CommBase.CJSONInteger(rowJson, "qnz_transche");
	}

	/**
	 * Writes the 18 table columns under their column names. The _last_ fields and _kbn_zaiitems
	 * are left out, so values loaded by set_TgSyhzaiko into them are lost when a row is sent as
	 * JSON.
	 */
	public JSONObject get_JSONData()
			throws JSONException {
		JSONObject rtnJson = new JSONObject();
		rtnJson.put("cd_sikibetu", _cd_sikibetu);
		rtnJson.put("no_zaiko", _no_zaiko);
		// org.json's put removes the key when the value is null, so an unset Integer field such as
		// this one is missing from the output instead of appearing as a JSON null.
		rtnJson.put("seq_zaikomei", _seq_zaikomei);
		rtnJson.put("id_syouhin", _id_syouhin);
		rtnJson.put("cd_syouhin", _cd_syouhin);
		rtnJson.put("nm_syouhin", _nm_syouhin);
		rtnJson.put("qnz_nonmaint", _qnz_nonmaint);
		rtnJson.put("qnz_cmpmaint", _qnz_cmpmaint);
		rtnJson.put("qnz_3rdfld", _qnz_3rdfld);
		rtnJson.put("kbn_delete", _kbn_delete);
		rtnJson.put("create_date", _create_date);
		rtnJson.put("create_user", _create_user);
		rtnJson.put("create_terminal", _create_terminal);
		rtnJson.put("modify_date", _modify_date);
		rtnJson.put("modify_user", _modify_user);
		rtnJson.put("modify_terminal", _modify_terminal);
		rtnJson.put("qnz_reserved", _qnz_reserved);
		rtnJson.put("qnz_transche", _qnz_transche);
		return rtnJson;
	}

	/**
	 * Leaves every field at its initial empty string or null, for a caller that fills the row
	 * through the setters.
	 */
	public cls_tbl_zaikomei() {

	}

	/**
	 * Builds the row straight from the Cursor's current row through set_DBData. The _last_ fields
	 * therefore stay null and _kbn_zaiitems stays empty.
	 */
	public cls_tbl_zaikomei(Cursor reader) {
		set_DBData(reader);
	}

	/**
	 * Builds the row through set_JSONData and passes on its JSONException when a required date key
	 * is missing.
	 */
	public cls_tbl_zaikomei(JSONObject rowJson)
			throws JSONException {
		set_JSONData(rowJson);
	}

}

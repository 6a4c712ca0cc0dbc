#!/usr/bin/env python3
"""Stand-in for the stock-taking app's web server (the pages under /iism-sys/tb-crosslink/).

Not the real server: a small replacement written from the app's callers, for running the app
here. Users and masters come from iism_data.json beside this file; stock records that the app
uploads are kept in memory under the server's own numbers until the process ends.

    python3 stubs/iism_server.py PORT      (listens on 127.0.0.1:PORT)
"""
import html
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

BASE = "/iism-sys/tb-crosslink/"
LIST_PAGE_ROWS = 20

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "iism_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
OFFICES = {o["id_office"]: o for o in DATA["offices"]}
SYOUHIN = {s["id_syouhin"]: s for s in DATA["syouhin"]}

stock = []          # received records, each with its server number in no_zaiko
lock = threading.Lock()


def master_rows(rows):
    return [dict(DATA["audit"], **row) for row in rows]


def login(q):
    uid, pswd = q.get("uid"), q.get("pswd")
    if not uid or not pswd:
        return {"login_results": 1}
    user = next((u for u in DATA["users"] if u["userid"] == uid and u["password"] == pswd), None)
    if user is None:
        return {"login_results": 2}
    if not user["can_login"]:
        return {"login_results": 3}
    keys = ("userid", "user_auth", "kbn_user", "id_tantou", "nm_tantou", "id_office")
    row = {k: user[k] for k in keys}
    row["nm_office"] = OFFICES[user["id_office"]]["nm_office"]
    return {"login_results": 0, "login_user": row}


def imp_baseinfo(q):
    return {"json_results": 0, "list_office": master_rows(DATA["offices"]),
            "list_syhtype": master_rows(DATA["syhtypes"]), "list_syouhin": master_rows(DATA["syouhin"])}


def set_zaikodata(body):
    # The app sends a form body: json_imp=<URL-encoded JSON text>.
    form = parse_qs(body)
    if "json_imp" not in form:
        return {"result_code": "3", "error_msg": "json_imp がありません"}
    try:
        root = json.loads(form["json_imp"][0])
    except ValueError as e:
        return {"result_code": "3", "error_msg": "JSON不正: %s" % e}
    records = root.get("zaiko") or []
    if not records:
        return {"result_code": "4", "error_msg": ""}
    with lock:
        for rec in records:
            kept = dict(rec)
            kept["cd_tm_sikibetu"] = rec.get("cd_sikibetu", "")
            kept["no_tbzaiko"] = rec.get("no_zaiko", "")
            kept["no_zaiko"] = "SV%08d" % (len(stock) + 1)
            kept["login_user"] = root.get("login_user", "")
            stock.append(kept)
    return {"result_code": "0", "error_msg": ""}


def newest(records):
    return max(records, key=lambda r: (r.get("date_entry", ""), r["no_zaiko"]))


def get_zaikodata(q):
    if not q.get("id"):
        return {"result_code": "3", "error_msg": "id がありません", "zaiko": []}
    with lock:
        mine = [r for r in stock if str(r.get("id_office")) == q["id"]]
    if not mine:
        return {"result_code": "1", "error_msg": "", "zaiko": []}
    rec = newest(mine)
    out = {k: v for k, v in rec.items() if k not in ("cd_sikibetu", "login_user")}
    return {"result_code": "0", "error_msg": "", "zaiko": [out]}


def int_arg(q, name):
    try:
        return int(q.get(name, "-1"))
    except ValueError:
        return -1


def rows_of(records, keep=lambda m: True):
    rows = []
    for r in records:
        for m in r.get("zaiko_meisai", []):
            if keep(m):
                rows.append((r, m))
    return rows


def page(title, rows, footer=""):
    cells = ("date_entry", "no_zaiko", "office", "cd_syouhin", "nm_syouhin", "qnz_nonmaint",
             "qnz_cmpmaint", "qnz_3rdfld", "qnz_reserved", "qnz_transche")
    head = ("登録日時", "在庫番号", "営業所", "コード", "商品名", "未整備", "整備済", "内第3箱", "予備", "移動予定")
    out = ["<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head><body>" % title,
           "<h1>%s</h1>" % title]
    if not rows:
        out.append("<p>在庫データがありません。</p>")
    else:
        out.append("<table border='1'><tr>%s</tr>" % "".join("<th>%s</th>" % h for h in head))
        for r, m in rows:
            office = OFFICES.get(r.get("id_office"), {}).get("nm_office", r.get("id_office"))
            vals = dict(m, date_entry=r.get("date_entry", ""), no_zaiko=r["no_zaiko"], office=office)
            out.append("<tr>%s</tr>" % "".join(
                "<td>%s</td>" % html.escape(str(vals.get(c, ""))) for c in cells))
        out.append("</table>")
    out.append(footer + "</body></html>")
    return "\n".join(out)


def zaikolist(q):
    office, pageno = int_arg(q, "id"), max(int_arg(q, "page"), 1)
    with lock:
        recs = [r for r in stock if office == -1 or r.get("id_office") == office]
    recs.sort(key=lambda r: (r.get("date_entry", ""), r["no_zaiko"]), reverse=True)
    rows = rows_of(recs)
    pages = max((len(rows) + LIST_PAGE_ROWS - 1) // LIST_PAGE_ROWS, 1)
    shown = rows[(pageno - 1) * LIST_PAGE_ROWS: pageno * LIST_PAGE_ROWS]
    links = " ".join("<a href='tb_zaikolist.php?id=%d&page=%d'>%d</a>" % (office, n, n)
                     for n in range(1, pages + 1) if n != pageno)
    footer = "<p>%d / %d ページ %s</p>" % (pageno, pages, links)
    return page("在庫一覧", shown, footer)


def zaikofind(q):
    kbn, sid, office = q.get("kbnsy", "1"), int_arg(q, "idschsy"), int_arg(q, "idof")
    with lock:
        by_office = {}
        for r in stock:
            if office == -1 or r.get("id_office") == office:
                by_office.setdefault(r.get("id_office"), []).append(r)
    latest = [newest(rs) for _, rs in sorted(by_office.items(), key=lambda kv: str(kv[0]))]

    def keep(m):
        if sid == -1:
            return True
        if kbn == "3":
            return SYOUHIN.get(m.get("id_syouhin"), {}).get("id_syhtype") == sid
        return m.get("id_syouhin") == sid
    return page("在庫検索", rows_of(latest, keep))


JSON_PAGES = {"tb_login.php": login, "tb_imp_baseinfo.php": imp_baseinfo,
              "tb_get_zaikodata.php": get_zaikodata}
HTML_PAGES = {"tb_zaikolist.php": zaikolist, "tb_zaikofind.php": zaikofind}


class Handler(BaseHTTPRequestHandler):
    def route(self):
        url = urlsplit(self.path)
        if not url.path.startswith(BASE):
            return None, None
        return url.path[len(BASE):], {k: v[0] for k, v in parse_qs(url.query).items()}

    def answer(self, body, ctype):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", ctype + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        name, q = self.route()
        if name in JSON_PAGES:
            self.answer(json.dumps(JSON_PAGES[name](q), ensure_ascii=False), "application/json")
        elif name in HTML_PAGES:
            self.answer(HTML_PAGES[name](q), "text/html")
        else:
            self.send_error(404)

    def do_POST(self):
        name, _ = self.route()
        if name != "tb_set_zaikodata.php":
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        self.answer(json.dumps(set_zaikodata(body), ensure_ascii=False), "application/json")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("iism stub server on http://127.0.0.1:%d%s" % (port, BASE), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()

"""Stand-in for the wisleapp backend API, written for this project: the real server can't be had.
Serves every endpoint the app calls from in-memory state seeded at start; routes by path only.
Usage: python3 stubs/server/server.py PORT  (binds 127.0.0.1:PORT). Accounts admin/123456, nurse/123456.
"""
import io, itertools, json, re, secrets, struct, sys, threading, uuid, zipfile, zlib
from datetime import datetime, time, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

FMT = "%Y-%m-%d %H:%M:%S"
NOW = datetime.now().replace(microsecond=0)
LOCK = threading.Lock()
BASE = "http://127.0.0.1:8089"  # set once the port is bound


class Fail(Exception):
    def __init__(self, code, message, errors=None):
        super().__init__(message)
        self.code, self.body = code, {"message": message}
        if errors:
            self.body["errors"] = errors


def invalid(errors):  # errors: {field: message}
    return Fail(422, next(iter(errors.values())), {k: [v] for k, v in errors.items()})


NOT_FOUND = lambda: Fail(404, "Not found.")

# ---------------------------------------------------------------- seed
HOSPITALS = {1: "市第一人民医院", 2: "市中心医院", 3: "妇幼保健院"}
USERS = {"admin": {"password": "123456", "hospitals": [1, 2], "default": 1},
         "nurse": {"password": "123456", "hospitals": [3], "default": 3}}
TOKENS = {}  # token -> account
COLORS = {"purifier": (30, 136, 229), "fresh-air": (67, 160, 71), "monitor": (255, 112, 67),
          "disinfector": (142, 36, 170)}
CATEGORIES = {i: {"id": i, "name": n, "hospital": h, "kind": k} for i, h, n, k in [
    (1, 1, "空气净化器", "purifier"), (2, 1, "新风系统", "fresh-air"), (3, 1, "空气监测仪", "monitor"),
    (4, 2, "空气净化器", "purifier"), (5, 2, "消毒机", "disinfector"),
    (6, 3, "空气净化器", "purifier"), (7, 3, "空气监测仪", "monitor")]}
DEPTS = {i: {"id": i, "name": n, "hospital": h} for i, h, n in [
    (1, 1, "内科"), (2, 1, "外科"), (3, 1, "儿科"), (4, 1, "急诊科"),
    (5, 2, "内科"), (6, 2, "外科"), (7, 2, "儿科"), (8, 3, "妇产科"), (9, 3, "儿科")]}
# name: (label, unit, low, high, decimals)
KINDS = {"pm25": ("PM2.5", "μg/m³", 8, 75, 1), "hcho": ("甲醛", "mg/m³", 0.02, 0.12, 3),
         "temp": ("温度", "℃", 18, 28, 1), "hum": ("湿度", "%RH", 35, 65, 0),
         "co2": ("二氧化碳", "ppm", 400, 1200, 0)}
DEVICES, PARAMS, MAINS, NOTES = {}, {}, {}, {}
LOG_IDS = itertools.count(1)
# id, name, category, department, has_switch, has_reset, state, performance, parameters
for row in [
        (1, "内科净化器-01", 1, 1, True, 1, "on", "normal", ["pm25"]),
        (2, "内科净化器-02", 1, 1, True, 0, "off", "warning", []),
        (3, "外科净化器-01", 1, 2, True, 1, "off", None, ["pm25"]),
        (4, "外科监测点-01", 1, 2, False, 0, "on", "normal", ["pm25", "hcho", "temp"]),
        (5, "儿科净化器-01", 1, 3, True, 1, "on", "warning", ["pm25"]),
        (6, "内科新风-01", 2, 1, True, 0, "on", "normal", ["co2"]),
        (7, "急诊科新风-01", 2, 4, True, 1, "off", None, []),
        (8, "内科监测仪-01", 3, 1, False, 0, "on", "normal", ["pm25", "hcho", "temp", "hum"]),
        (9, "儿科监测仪-01", 3, 3, False, 0, "off", None, ["pm25", "co2"]),
        (10, "内科净化器-01", 4, 5, True, 1, "on", "normal", ["pm25"]),
        (11, "外科净化器-01", 4, 6, True, 0, "off", None, []),
        (12, "儿科消毒机-01", 5, 7, True, 1, "on", "warning", []),
        (13, "内科监测点-01", 5, 5, False, 0, "on", "normal", ["temp", "hum"]),
        (14, "妇产科净化器-01", 6, 8, True, 1, "on", "normal", ["pm25"]),
        (15, "儿科净化器-01", 6, 9, True, 0, "off", None, []),
        (16, "妇产科监测仪-01", 7, 8, False, 0, "on", "normal", ["pm25", "hcho"])]:
    did, name, cat, dept, sw, rs, state, perf, kinds = row
    DEVICES[did] = dict(id=did, name=name, hospital=CATEGORIES[cat]["hospital"], category=cat,
                        department=dept, has_switch=sw, has_reset=rs, state=state, performance=perf)
    for kind in kinds:
        pid = len(PARAMS) + 1
        label, unit, low, high, dec = KINDS[kind]
        PARAMS[pid] = {"id": pid, "name": label, "unit": unit, "device": did, "logs": []}
        for day in range(-9, 1):  # 9 days back to today; the 3 days ahead stay empty
            for hour in (0, 6, 12, 18):
                ts = datetime.combine(NOW.date() + timedelta(days=day), time(hour))
                if ts <= NOW:
                    v = low + (high - low) * ((pid * 37 + (day + 9) * 11 + hour * 7) % 100) / 100
                    PARAMS[pid]["logs"].append({"id": next(LOG_IDS),
                                                "value": f"{v:.{dec}f}", "created_at": ts.strftime(FMT)})
for mid, h, state in [(100, 1, "on"), (101, 2, "off"), (102, 3, "on")]:
    MAINS[mid] = {"id": mid, "name": "总开关", "state": state, "hospital": h}
for account, devs, count in [("admin", [1, 3, 5, 6, 8, 10, 12, 13], 25), ("nurse", [14, 16], 3)]:
    NOTES[account] = []
    for i in range(count):  # newest first
        d = DEVICES[devs[i % len(devs)]]
        at = NOW - timedelta(hours=3 * i + 1)
        title = d["name"] + " " + ["PM2.5 超标", "滤网需要更换", "设备离线", "设备已恢复"][i % 4]
        NOTES[account].append({"id": str(uuid.uuid4()), "created_at": at.strftime(FMT),
                               "read_at": (at + timedelta(minutes=10)).strftime(FMT) if i % 3 == 1 else None,
                               "data": {"title": title, "meta": {"device": {"id": d["id"], "name": d["name"]}}}})
UPDATE = {"aForced": "0", "vCode": 10, "vName": "1.10",
          "content": "1. 新增设备添加功能\n2. 优化消息列表\n3. 修复已知问题",
          "url": "https://acs.update-host.example/download/wisleapp.apk"}


def png(rgb, size=48):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = (b"\x00" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def apk():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(zipfile.ZipInfo("AndroidManifest.xml", (2022, 8, 5, 0, 0, 0)),
                   '<manifest package="com.telvetec.wisleapp" android:versionCode="10" '
                   'android:versionName="1.10"/>\n')
    return buf.getvalue()


PNGS = {k: png(c) for k, c in COLORS.items()}
APK = apk()

# ---------------------------------------------------------------- views


def thumb(kind):
    return f"{BASE}/thumbs/{kind}.png"


def param_ref(p):
    return {"id": p["id"], "name": p["name"], "unit": p["unit"]}


def device_json(d, detail=False):
    params = [p for p in PARAMS.values() if p["device"] == d["id"]]
    last = None
    for p in params:
        if p["logs"] and (last is None or p["logs"][-1]["created_at"] > last["created_at"]):
            last = dict(value=p["logs"][-1]["value"], created_at=p["logs"][-1]["created_at"], parameter=param_ref(p))
    out = {"id": d["id"], "name": d["name"], "thumb": thumb(CATEGORIES[d["category"]]["kind"]),
           "has_switch": d["has_switch"], "has_reset": d["has_reset"], "state": d["state"],
           "performance": d["performance"], "last_log": last}
    if detail:
        out["parameters"] = [dict(param_ref(p), value=p["logs"][-1]["value"] if p["logs"] else None) for p in params]
    return out


def main_json(m):
    return {"id": m["id"], "name": m["name"], "state": m["state"]}


def number(req, field, label):
    v = req.args.get(field, "").strip()
    if not v:
        raise invalid({field: f"{label}不能为空"})
    if not v.isdigit():
        raise invalid({field: f"{label}格式不正确"})
    return int(v)


def own_hospital(req, hid):
    if hid not in HOSPITALS:
        raise NOT_FOUND()
    if hid not in USERS[req.user]["hospitals"]:
        raise Fail(403, "无权访问该医院")
    return hid


def own_device(req, did):
    d = DEVICES.get(int(did))
    if d is None:
        raise NOT_FOUND()
    own_hospital(req, d["hospital"])
    return d

# ---------------------------------------------------------------- handlers


def login(req):
    account, password = req.args.get("account", "").strip(), req.args.get("password", "")
    empty = {k: m for k, v, m in [("account", account, "请输入账号"), ("password", password, "请输入密码")] if not v}
    if empty:
        raise invalid(empty)
    user = USERS.get(account)
    if user is None or user["password"] != password:
        raise invalid({"password": "账号或密码错误"})
    token = secrets.token_hex(32)
    TOKENS[token] = account
    h = user["default"]
    return 200, {"access_token": token, "default_hospital": {"id": h, "name": HOSPITALS[h]},
                 "hospitals": len(user["hospitals"])}


def hospitals(req):
    return 200, {"data": [{"id": h, "name": HOSPITALS[h]} for h in USERS[req.user]["hospitals"]]}


def categories(req, hid):
    own_hospital(req, int(hid))
    return 200, {"data": [{"id": c["id"], "name": c["name"], "thumb": thumb(c["kind"])}
                          for c in CATEGORIES.values() if c["hospital"] == int(hid)]}


def category_of(req, hid):
    cid = number(req, "category", "分类")
    if cid not in CATEGORIES or CATEGORIES[cid]["hospital"] != hid:
        raise invalid({"category": "分类不存在"})
    return cid


def devices(req):
    hid = own_hospital(req, number(req, "hospital", "医院"))
    cid = category_of(req, hid)
    groups = []
    for dept in DEPTS.values():  # dicts keep id order: new ids are always the largest
        devs = [device_json(d) for d in DEVICES.values() if d["category"] == cid and d["department"] == dept["id"]]
        if devs:
            groups.append({"department": {"id": dept["id"], "name": dept["name"]}, "devices": devs})
    return 200, {"data": groups}


def add_device(req):
    f = {k: req.args.get(k, "").strip() for k in ("name", "hospital", "category", "department")}
    labels = {"name": "设备名称", "hospital": "医院", "category": "分类", "department": "科室"}
    empty = {k: labels[k] + "不能为空" for k, v in f.items() if not v}
    if empty:
        raise invalid(empty)
    hid = own_hospital(req, number(req, "hospital", "医院"))
    cid = category_of(req, hid)
    if any(d["hospital"] == hid and d["name"] == f["name"] for d in DEVICES.values()):
        raise invalid({"name": "该医院已有同名设备"})
    dept = next((x for x in DEPTS.values() if x["hospital"] == hid and x["name"] == f["department"]), None)
    if dept is None:
        dept = {"id": max(DEPTS) + 1, "name": f["department"], "hospital": hid}
        DEPTS[dept["id"]] = dept
    did = max(list(DEVICES) + list(MAINS)) + 1
    DEVICES[did] = dict(id=did, name=f["name"], hospital=hid, category=cid, department=dept["id"],
                        has_switch=True, has_reset=0, state="off", performance="normal")
    return 201, {"data": device_json(DEVICES[did])}


def main_switch(req):
    hid = own_hospital(req, number(req, "hospital", "医院"))
    return 200, {"data": main_json(next(m for m in MAINS.values() if m["hospital"] == hid))}


def device_detail(req, did):
    return 200, {"data": device_json(own_device(req, did), detail=True)}


def toggle(req, did):
    m = MAINS.get(int(did))
    if m is not None:
        own_hospital(req, m["hospital"])
        m["state"] = "off" if m["state"] == "on" else "on"
        for d in DEVICES.values():
            if d["hospital"] == m["hospital"] and d["has_switch"]:
                d["state"] = m["state"]
        return 200, {"data": main_json(m)}
    d = own_device(req, did)
    if not d["has_switch"]:
        raise invalid({"device": "该设备没有开关"})
    d["state"] = "off" if d["state"] == "on" else "on"
    return 200, {"data": device_json(d)}


def reset(req, did):
    d = own_device(req, did)
    if d["has_reset"] != 1:
        raise invalid({"device": "该设备不支持重置"})
    d["state"], d["performance"] = "off", "normal"
    return 200, {"message": "重置成功"}


def logs(req, pid):
    p = PARAMS.get(int(pid))
    if p is None:
        raise NOT_FOUND()
    own_device(req, p["device"])
    date = req.args.get("date", "").strip()
    try:
        datetime.strptime(date, "%Y-%m-%d")
    except ValueError:
        raise invalid({"date": "日期格式应为 yyyy-MM-dd"})
    return 200, {"data": [dict(l, parameter=param_ref(p)) for l in p["logs"] if l["created_at"][:10] == date]}


def notifications(req):
    page = number(req, "page", "页码") if "page" in req.args else 1
    if page < 1:
        raise invalid({"page": "页码格式不正确"})
    notes = NOTES[req.user]
    return 200, {"data": notes[(page - 1) * 10: page * 10], "current_page": page,
                 "last_page": max(1, (len(notes) + 9) // 10), "per_page": 10, "total": len(notes)}


def mark(req, action):
    ids = {i.strip() for i in req.args.get("ids", "").split(",") if i.strip()}
    if not ids:
        raise invalid({"ids": "请选择消息"})
    if action == "delete":
        NOTES[req.user] = [n for n in NOTES[req.user] if n["id"] not in ids]
    else:
        stamp = datetime.now().strftime(FMT)
        for n in NOTES[req.user]:
            if n["id"] in ids and n["read_at"] is None:
                n["read_at"] = stamp
    return 200, {"message": "ok"}


def update(req):
    try:
        body = json.loads(req.raw.decode("utf-8") or "{}")
    except ValueError:
        body = None
    if not isinstance(body, dict) or not body.get("packageName"):
        raise invalid({"packageName": "packageName不能为空"})
    if body["packageName"] != "com.telvetec.wisleapp":
        raise NOT_FOUND()
    return 200, UPDATE


def download(req):
    return 200, APK, "application/vnd.android.package-archive"


def thumb_png(req, name):
    if name not in PNGS:
        raise NOT_FOUND()
    return 200, PNGS[name], "image/png"


ROUTES = [(m, re.compile(p + r"\Z"), h, auth) for m, p, h, auth in [
    ("POST", "/api/auth/login", login, False),
    ("GET", "/api/auth/notifications", notifications, True),
    ("POST", "/api/auth/notifications/(read|delete)", mark, True),
    ("GET", "/api/acs/hospitals", hospitals, True),
    ("GET", r"/api/acs/hospitals/(\d+)/categories", categories, True),
    ("GET", "/api/acs/devices", devices, True),
    ("POST", "/api/acs/devices", add_device, True),
    ("GET", "/api/acs/devices/main", main_switch, True),
    ("GET", r"/api/acs/devices/(\d+)", device_detail, True),
    ("POST", r"/api/acs/devices/(\d+)/toggle", toggle, True),
    ("POST", r"/api/acs/devices/(\d+)/reset", reset, True),
    ("GET", r"/api/acs/parameters/(\d+)/logs", logs, True),
    ("POST", "/api/app/update", update, False),
    ("GET", "/download/wisleapp.apk", download, False),
    ("GET", r"/thumbs/([\w-]+)\.png", thumb_png, False)]]


class Request:
    def __init__(self, handler, query, raw):
        self.raw, self.user = raw, None
        form = raw.decode("utf-8", "replace") if "urlencoded" in handler.headers.get("Content-Type", "") else ""
        self.args = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        self.args.update({k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()})
        auth = handler.headers.get("Authorization", "")
        if auth.startswith("Bearer "):
            self.user = TOKENS.get(auth[7:].strip())


def dispatch(method, path, req):
    allowed = False
    for m, pattern, handler, auth in ROUTES:
        match = pattern.match(path)
        if match and m != method:
            allowed = True
        elif match:
            if auth and req.user is None:
                raise Fail(401, "Unauthenticated.")
            return handler(req, *match.groups())
    raise Fail(405, "Method not allowed.") if allowed else NOT_FOUND()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def serve(self, method):
        url = urlsplit(self.path)
        path = url.path.rstrip("/") or "/"
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            with LOCK:
                result = dispatch(method, path, Request(self, url.query, raw))
        except Fail as f:
            result = f.code, f.body
        except Exception as e:  # a bug in the stand-in: answer rather than hang the client
            result = 500, {"message": f"Server error: {e!r}"}
        code, body = result[:2]
        ctype = result[2] if len(result) > 2 else "application/json; charset=utf-8"
        if isinstance(body, dict):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        sys.stderr.write(f"{method} {path} {code}\n")

    def do_GET(self): self.serve("GET")
    def do_POST(self): self.serve("POST")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler)
    server.daemon_threads = True
    BASE = f"http://127.0.0.1:{server.server_address[1]}"
    print(f"listening on {BASE[7:]}", flush=True)
    server.serve_forever()

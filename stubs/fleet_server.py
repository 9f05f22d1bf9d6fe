#!/usr/bin/env python3
"""Stand-in for the bus operator's fleet servers, for running the terminal app (bms) on this
machine. It is not the product's code.

HTTP (form POST, XML replies `<DataSet><Result ReturnCode=..><Item ../></Result></DataSet>`) for
www.fleet-service.example ports 20180 (services) and 20181 (BE168 OTA), and port 80 for
bms.bus-operator.example (/KML/...) and www.fleet-service.example (/BMS/WebService/..., the update
text /AutoUpdata/*.txt and the APK). Replies come from the request and the bus's settings in
fleet_data.json. With --udp-only it is the UDP platform ("APTS" packets of TcePackage) instead,
run inside the network namespace that fleet_netns.sh makes. Every request is one JSON line on
stdout and in the --log file.
"""
import argparse, datetime, hashlib, json, os, socket, struct, sys, threading, time, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import quoteattr

HOSTS = ("www.fleet-service.example", "bms.bus-operator.example")
LOCK = threading.Lock()
A = None  # the parsed options
D = {}    # fleet_data.json
OPEN = {}  # vpk -> the open trip (bus, driver, route, direction, departure time)
UNLOCKED = set()  # vouchers that UnlockVoucher unlocked


def log(rec):
    line = json.dumps(rec, ensure_ascii=False)
    with LOCK:
        print(line, flush=True)
        if A.log:
            with open(A.log, "a", encoding="utf-8") as f:
                f.write(line + "\n")


def xml(code, items=(), attr="ReturnCode", extra=""):
    row = lambda it: "<Item%s/>" % "".join(" %s=%s" % (k, quoteattr(str(v))) for k, v in it.items())
    return ('<?xml version="1.0" encoding="utf-8"?>\n<DataSet><Result %s="%s">%s</Result>%s</DataSet>'
            % (attr, code, "".join(row(i) for i in items), extra))


def today(fmt="%Y/%-m/%-d %H:%M:%S"):  # the operator's clock: Taiwan time, as the app's
    return datetime.datetime.now(datetime.timezone(datetime.timedelta(hours=8))).strftime(fmt)


def url(port, path):
    return "http://www.fleet-service.example%s/%s" % ("" if port == 80 else ":%d" % port, path)


def md5(path):
    with open(path, "rb") as f:
        return hashlib.md5(f.read()).hexdigest()


def files(folder, keep):
    return sorted(n for n in os.listdir(folder) if keep(n)) if folder and os.path.isdir(folder) else []


def bus_of(f):
    return f.get("bus_no") or f.get("BUS_NO") or f.get("busno") or ""


def open_trip(bus):
    return next(((k, v) for k, v in OPEN.items() if v["bus"] == bus), (None, None))


# ---- one function per web method; f holds the posted form fields -------------------------------
def device_boot(f):
    bus = D["buses"].get(bus_of(f))
    if bus is None:
        return xml("-109")
    devs = bus.get("devices", {})
    first = {k: D["ptx"][k] for k in ("Platform", "PTX_IP", "PTX_Port", "PTX_IMEI", "PTX_IMSI")}
    first.update(Log=D.get("Log", "False"), dualAPN="false", OperatorName=D.get("OperatorName", ""),
                 TPMS_MinPressure=D.get("TPMS_MinPressure", ""), TPMS_MaxPressure=D.get("TPMS_MaxPressure", ""),
                 TODAY_DATE=today())
    for flag, kind in (("DVR", "DVR"), ("TPMS", "TPMS"), ("FCWS", "FCWS"), ("OBDII", "OBDII"), ("RED", "DCR")):
        first[flag] = "1" if kind in devs else "0"
    vpk, trip = open_trip(bus_of(f))
    if trip:  # a trip opened and not closed: the app offers to close it
        first.update(vpk=vpk, emp_ID=trip["driver"], SubRouteName=trip["route"],
                     Direction="true" if trip["dir"] == "R" else "false")
    items = [first] + [{"TYPE": t, "Brand": b[0]} for t, b in devs.items() if b]
    items += [{"TYPE": "TPMS", "Position": i + 1, "IMEI": x} for i, x in enumerate(bus.get("tpms_ids", [])[:6])]
    return xml("1", items)


def user_name(f):
    emp = f.get("emp_ID") or f.get("USER_ID") or ""
    return xml("1", [{"USER_ID": emp, "USER_NAME": D["drivers"].get(emp, "")}])  # "" = no such driver


def next_runs_driver(f):
    emp = D["buses"].get(bus_of(f), {}).get("driver", "")
    if not emp:
        return xml("0")
    return xml("1", [{"bus_no": bus_of(f), "emp_ID": emp, "emp_name": D["drivers"].get(emp, "")}])


def available_device(f):
    bus = D["buses"].get(bus_of(f))
    if bus is None:
        return xml("0", attr="returncode")
    items = []
    for t, brands in bus.get("devices", {}).items():
        it = {"type": t, "Count": len(brands), "HasDevice": "1"}  # the bus has it: ticked on the check screen
        it.update(("Brand%d" % (i + 1), b) for i, b in enumerate(brands))
        items.append(it)
    return xml("1", items, attr="returncode")


def known_bus(f):
    return xml("1" if bus_of(f) in D["buses"] else "0", [{"bus_no": bus_of(f)}])


def id_remapping(f):
    bus = D["buses"].get(bus_of(f))
    if bus is None:
        return xml("0")
    if f.get("type", "TPMS") == "TPMS":
        bus["tpms_ids"] = [f.get("IMEI_%d" % i, "") for i in range(1, 7)]
    return xml("1", [{"bus_no": bus_of(f)}])


def stop_item(i, s):  # Station_ID1: the stop's 3-character code, as a ticket's NEC_Section halves name it
    return {"seq": i + 1, "StopID": s[0], "StopUID": s[1], "Station_ID1": s[0][-3:], "station_fullname": s[2],
            "station_english": s[3], "Latitude": s[4], "Longitude": s[5]}


def open_voucher(f):
    bus, emp, code = bus_of(f), f.get("emp_ID", ""), f.get("SubRouteName", "")
    d = "R" if f.get("Direction") == "true" else "F"
    route = D["routes"].get(code, {})
    if bus not in D["buses"]:
        return xml("-109")
    if emp not in D["drivers"]:
        return xml("-111")
    if not route.get(d):
        return xml("-110")
    if any(v["bus"] == bus and v["time"] == f.get("departure_time") for v in OPEN.values()):
        return xml("-101")  # the same open sent twice
    vpk = str(int(time.time() * 1000))
    OPEN[vpk] = {"bus": bus, "driver": emp, "route": code, "dir": d, "time": f.get("departure_time")}
    stops, p = route[d], D["ptx"]
    head = {"vpk": vpk, "PEOPLE": 0, "BUS_PASSENGER_PAPER": 0, "BUS_MONEY_PAPER": 0, "BUS_PASSENGER_TICKET": 0,
            "BUS_MONEY_TICKET": 0, "SubRouteName": code, "RouteID": route["RouteID"], "RouteUID": route["RouteUID"],
            "Direction": "true" if d == "R" else "false", "Start_Station_Name": stops[0][2],
            "Start_StopID": stops[0][0], "End_Station_Name": stops[-1][2], "End_StopID": stops[-1][0],
            "Platform": p["Platform"], "PTX_IP": p["PTX_IP"], "PTX_Port": p["PTX_Port"]}
    return xml("1", [dict(head, **stop_item(i, s)) for i, s in enumerate(stops)])


def close_voucher(f):
    vpk = f.get("vpk") or f.get("VPK") or ""
    trip = OPEN.pop(vpk, None)
    return xml("1" if trip else "0", [{"vpk": vpk}])


def route_middle(f):
    d = "R" if f.get("Direction") == "true" else "F"
    mid = D["routes"].get(f.get("SubRouteName", ""), {}).get("middle", {}).get(d, [])
    return xml("1", [{"StopUID": m[0], "station_fullname": m[1], "latitude": m[2], "longitude": m[3],
                      "seq_necessity": m[4], "Boarding": "0"} for m in mid])


def bus_status(f):
    return xml("1", [{"vpk": f.get("vpk") or f.get("VPK") or "", "TODAY_DATE": today(),
                      "next_updatetime": today("%Y/%-m/%-d 00:00:00")}])


def check_overtime(f):
    return xml("True" if f.get("emp_ID") in D.get("overtime", []) else "False")


def check_in(f):  # a locked driver's voucher is refused until it is unlocked
    locked = f.get("USER_ID") in D.get("locked", []) and f.get("VOUCHER_ID", "") not in UNLOCKED
    return xml("0" if locked else "1")


def unlock(f):
    UNLOCKED.add(f.get("VOUCHER_ID", ""))
    return xml("1")


def ticket(f):
    t = D.get("tickets", {}).get(f.get("Ticket_SN", ""))
    return xml("1", [dict(t, Ticket_SN=f["Ticket_SN"])]) if t else xml("0", [{}])


def ota_fw(f):
    fw = files(A.ota_dir, lambda n: not n.endswith(".mp3"))
    if not fw or os.path.splitext(fw[-1])[0] == f.get("version"):
        return xml("0")
    n = fw[-1]
    return xml("1", [{"file_name": n, "loc_fw": url(A.ota_port, "OTA/" + n), "md5": md5(os.path.join(A.ota_dir, n))}])


def ota_res(f):
    want = [w for w in f.get("var", "").split(",") if w]
    have = [n[:-4] for n in files(A.ota_dir, lambda n: n.endswith(".mp3"))]
    items = [{"file_type": D.get("ota_file_type", "08"), "file_name": n, "loc": url(A.ota_port, "OTA/%s.mp3" % n),
              "md5": md5(os.path.join(A.ota_dir, n + ".mp3"))} for n in have if not want or n in want]
    return xml("1" if items else "0", items)


def monitoring(f):
    return xml("1", D.get("monitoring", []))


METHODS = {"DeviceBoot": device_boot, "GetUserName": user_name, "NextRuns_DRIVER": next_runs_driver,
           "Available_Device": available_device, "DeviceMapping": known_bus, "Device_ID_REMAPPING": id_remapping,
           "OpenVoucherCityBus": open_voucher, "CloseVoucher": close_voucher, "CloseVoucherOffline": close_voucher,
           "AbnormalVoucher": close_voucher, "RouteMiddle": route_middle, "InsertBusStatus": bus_status,
           "CheckOvertime": check_overtime, "CheckInVoucher": check_in, "UnlockVoucher": unlock,
           "AddTicketPaperMDT": ticket, "AddTicketPaperSQL": ticket,
           "GetOTAFWInfo": ota_fw, "GetOTAResInfo": ota_res, "MonitoringParameters": monitoring,
           "AddNecTicketPaper": lambda f: xml("1", extra='<AddNecTicketPaper UPDATE="OK"/>'),
           "AddTicketPaper": lambda f: xml("1", extra='<AddTicketPaper UPDATE="OK"/>')}


def update_text():
    """The update text: [version],time,test / [APK url] / [update date],big / [big update]."""
    apks = files(A.apk_dir, lambda n: n.startswith("BMSTB_") and n.endswith(".apk"))
    if not apks:
        return None
    name = max(apks, key=lambda n: [int(x) if x.isdigit() else 0 for x in n[6:-4].split(".")])
    ver = name[6:-4]
    return "[%s],%s,0\r\n[%s]\r\n[%s],0\r\n[0]\r\n" % (ver, ver.split(".")[-1], url(A.web_port, "AutoUpdata/" + name),
                                                      today("%Y%m%d"))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def log_message(self, *a):
        pass

    def reply(self, code, body, ctype="text/xml; charset=utf-8"):
        body = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def handle_any(self):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        path, _, query = self.path.partition("?")
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("utf-8", "replace") if n else ""
        fields = dict(urllib.parse.parse_qsl(query + "&" + raw, keep_blank_values=True))
        rec = {"time": today("%Y-%m-%d %H:%M:%S"), "method": self.command, "host": host,
               "port": self.server.server_address[1], "path": path, "fields": fields}
        code, body, ctype = 404, "not here", "text/plain"
        name = os.path.basename(urllib.parse.unquote(path))
        if host not in HOSTS:
            pass
        elif ".asmx/" in path:
            method = path.rsplit("/", 1)[1]
            code, body, ctype = 200, METHODS.get(method, lambda f: xml("1"))(fields), "text/xml; charset=utf-8"
        elif path.startswith("/OTA/") and os.path.isfile(os.path.join(A.ota_dir or "", name)):
            code, body, ctype = 200, open(os.path.join(A.ota_dir, name), "rb").read(), "application/octet-stream"
        elif path.startswith("/AutoUpdata/") and name.endswith(".txt") and update_text():
            code, body, ctype = 200, update_text(), "text/plain"
        elif path.startswith("/AutoUpdata/") and os.path.isfile(os.path.join(A.apk_dir or "", name)):
            code, body, ctype = 200, open(os.path.join(A.apk_dir, name), "rb").read(), "application/vnd.android.package-archive"
        rec.update(status=code, reply=body if isinstance(body, str) else "%d bytes" % len(body))
        log(rec)
        self.reply(code, body, ctype)

    do_GET = do_POST = handle_any


# ---- UDP platform -------------------------------------------------------------------------------
def header(mid, seq, driver, blen):
    p = D["ptx"]
    return b"APTS" + bytes([2, mid]) + struct.pack("<HHBIHBH", p["customer_id"], p["car_id"], 0, driver & 0xFFFFFFFF,
                                                    seq & 0xFFFF, 0, blen)


def registered(driver, when):
    """Body of the reply 0x01 (48 bytes, 68 with the header): Result 0, no route yet, the driver's
    ID and name (Big5, 8 bytes), the UTC time (year - 2000, month from 0), the rest 0."""
    name = next((n for k, n in D["drivers"].items() if k.isdigit() and int(k) == driver), "")
    name = name.encode("big5", "replace")[:8].ljust(8, b"\0")
    return (struct.pack("<BBHBB4xI", 0, 0, 0, 0, ord("0"), driver) + name
            + bytes([0, 0, when.year - 2000, when.month - 1, when.day, when.hour, when.minute, when.second]) + bytes(18))


def udp_serve():
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.bind((A.udp_bind, A.udp_port))
    s.settimeout(1.0)
    peer, driver, hseq = None, 0, 0
    log({"udp": "listening", "address": "%s:%d" % (A.udp_bind, A.udp_port)})
    while True:
        if A.hint_file and peer and os.path.exists(A.hint_file):
            with open(A.hint_file) as f:
                hints = [l.split() for l in f if l.strip()]
            os.remove(A.hint_file)
            for action, info in hints:  # a hint (0x06): action byte, InfoID little-endian
                hseq += 1
                pkt = header(0x06, hseq, driver, 3) + struct.pack("<BH", int(action), int(info))
                s.sendto(pkt, peer)
                log({"udp": "sent", "to": "%s:%d" % peer, "msg": "0x06", "seq": hseq, "action": int(action),
                     "info_id": int(info), "hex": pkt.hex()})
        try:
            data, addr = s.recvfrom(2048)
        except socket.timeout:
            continue
        rec = {"udp": "received", "from": "%s:%d" % addr, "len": len(data), "hex": data.hex()}
        if len(data) < 20 or data[:4] != b"APTS":
            log(rec)
            continue
        mid = data[5]
        cust, car, _, drv, seq, _, hlen = struct.unpack("<HHBIHBH", data[6:20])
        rec.update(msg="0x%02X" % mid, seq=seq, customer=cust, car=car, driver=drv, header_len=hlen)
        if mid == 0x00 and len(data) >= 62:
            rec.update(imsi=data[-42:-27].decode("latin-1"), imei=data[-27:-12].decode("latin-1"))
        if mid == 0x02 and len(data) >= 24:
            rec.update(route_id=data[20] | data[21] << 8, direction=data[22], branch=chr(data[23]))
        log(rec)
        peer, driver = addr, drv
        if mid == 0x00:
            body = registered(drv, datetime.datetime.utcnow())
        elif mid in (0x02, 0x04, 0x08, 0x0A, 0xF0, 0xF2):
            body = b"\0"  # Result 0
        else:
            continue  # 0x07 answers our hint: nothing more to say
        pkt = header(mid + 1, seq, drv, len(body)) + body
        s.sendto(pkt, addr)
        log({"udp": "sent", "to": "%s:%d" % addr, "msg": "0x%02X" % (mid + 1), "seq": seq, "len": len(pkt),
             "hex": pkt.hex()})


def main():
    global A, D
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    ap.add_argument("--data", default=os.path.join(here, "fleet_data.json"), help="the bus's settings (JSON)")
    ap.add_argument("--log", default="/tmp/fleet/http.log", help="request log, one JSON line each (appended)")
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--tc-port", type=int, default=20180)
    ap.add_argument("--ota-port", type=int, default=20181)
    ap.add_argument("--web-port", type=int, default=80)
    ap.add_argument("--ota-dir", help="BE168 files: NAME.mp3 voices and one firmware file")
    ap.add_argument("--apk-dir", help="BMSTB_<version>.apk files; the newest is offered as the update")
    ap.add_argument("--write-hosts", metavar="FILE", help="write the hosts file for -Djdk.net.hosts.file and go on")
    ap.add_argument("--udp-only", action="store_true", help="be the UDP platform instead of the HTTP servers")
    ap.add_argument("--udp-bind", default="127.0.0.1")
    ap.add_argument("--udp-port", type=int)
    ap.add_argument("--hint-file", help="UDP: a file of 'ACTION INFOID' lines, each sent as a hint (0x06), then removed")
    A = ap.parse_args()
    with open(A.data, encoding="utf-8") as f:
        D = json.load(f)
    for path in (A.log, A.write_hosts):
        if path:
            os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
    if A.write_hosts:  # replaced in one step: a JVM reading it half-written caches the failed lookup
        with open(A.write_hosts + ".tmp", "w") as f:
            f.write("127.0.0.1 %s\n" % " ".join(HOSTS))
        os.replace(A.write_hosts + ".tmp", A.write_hosts)
    if A.udp_only:
        A.udp_port = A.udp_port or int(D["ptx"]["PTX_Port"])
        return udp_serve()
    servers = [ThreadingHTTPServer((A.bind, p), Handler) for p in (A.tc_port, A.ota_port, A.web_port)]
    for srv in servers[1:]:
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    log({"http": "listening", "ports": [A.tc_port, A.ota_port, A.web_port], "bind": A.bind})
    servers[0].serve_forever()


if __name__ == "__main__":
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)

#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here; written for local runs only.

Serves the REST routes of rest/ApiInterface.java (JSON) and the two SOAP 1.1 services of
WebserviceMethods.java (service/service_v1.asmx and the card gateway service/pay_v7.asmx) on
127.0.0.1. Data lives in memory, seeded from seed.json next to this file; nothing is saved.
The card gateway is a plain stand-in: no payment is ever made and every card is declined.

    python3 stubs/backend/backend.py --port 8080     (or env BACKEND_PORT; default 8080)
"""
import argparse
import datetime
import json
import math
import os
import random
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

NULL = "NULL"
EARTH_RADIUS_MILES = 3958.8
SH_FIELDS = ["City", "State", "Zip", "County", "BedsAvailability", "NoOfbeds", "AgesServed",
             "GenderServed", "ServiceType", "Latitude", "Longitude", "Phoneno"]
VICTIM_TEXT = ["Name", "Gender", "Height", "Weight", "Hometown", "Image", "Dup_Image", "Image_Path"]

lock = threading.Lock()
db = {}


def text(value):
    """A missing or blank text value is the string "NULL", as the screens expect."""
    if value is None or str(value).strip() == "":
        return NULL
    return str(value).strip()


def as_int(value, default=0):
    try:
        return int(float(str(value).strip()))
    except (TypeError, ValueError):
        return default


def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def digits(number):
    return "".join(ch for ch in str(number or "") if ch.isdigit())


def add_safehouse(fields):
    """ID and SafehouseID are the same number, so a safehouse user's CompanyId, the ID the details
    screen hands to the add-victim form (SH_Id) and the "SH-" number all agree."""
    wanted = as_int(fields.get("SafehouseID"), 0)
    taken = {s["SafehouseID"] for s in db["safehouses"]}
    sh_id = wanted if wanted > 0 and wanted not in taken else max(taken | {100}) + 1
    house = {"ID": sh_id, "SafehouseID": sh_id}
    for key in SH_FIELDS:
        value = fields.get(key)
        house[key] = value if isinstance(value, (int, float)) and key in ("Latitude", "Longitude") else text(value)
    db["safehouses"].append(house)
    return house


def add_user(fields):
    user = dict(fields)
    user["UserId"] = max([u["UserId"] for u in db["users"]] + [0]) + 1
    user["Usertype"] = as_int(fields.get("Usertype"))
    user.setdefault("CompanyId", 0)
    db["users"].append(user)
    return user


def add_victim(fields):
    vic_id = max([v["Vic_Id"] for v in db["victims"]] + [0]) + 1
    sh_id = as_int(fields.get("SH_Id"))
    stamp = now()
    victim = {"Vic_Id": vic_id, "User_Id": as_int(fields.get("User_Id")), "SH_Id": sh_id,
              "Age": as_int(fields.get("Age")), "Id_Number": str(1000 + vic_id),
              "Create_Time": stamp, "Victim_CreateTime": stamp, "Edit_Time": stamp,
              "Status": "0" if sh_id == 0 else "1"}
    for key in VICTIM_TEXT:
        victim[key] = text(fields.get(key))
    db["victims"].append(victim)
    return victim


def load_seed(path):
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    db.update(safehouses=[], users=[], victims=[], otps={}, images={}, emails=[],
              soap_emails=set(), merchant=seed["merchant"],
              states=[{"Id": i + 1, "Name": name} for i, name in enumerate(seed["states"])])
    for house in seed["safehouses"]:
        add_safehouse(house)
    db["users"] = [dict(u) for u in seed["users"]]
    db["soap_emails"].update(str(u.get("Email", "")).strip().lower() for u in db["users"] if u.get("Email"))
    for victim in seed["victims"]:
        add_victim(victim)


def find_user(user_id):
    return next((u for u in db["users"] if u["UserId"] == as_int(user_id, -1)), None)


def find_victim(vic_id):
    return next((v for v in db["victims"] if v["Vic_Id"] == as_int(vic_id, -1)), None)


def haversine(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * EARTH_RADIUS_MILES * math.asin(math.sqrt(a))


# ---- REST routes: each takes the merged query and JSON body parameters, returns a JSON value ----

def search_city(p):
    wanted = str(p.get("SearchText", "")).strip().lower()
    return {"SearchDetails": [s for s in db["safehouses"] if wanted and wanted in (
        s["City"].lower(), s["County"].lower())]}


def search_id(p):
    wanted = str(p.get("SafehouseId", "")).strip()
    return {"SearchDetails": [s for s in db["safehouses"] if wanted and (
        str(s["SafehouseID"]) == wanted or (wanted.isdigit() and s["SafehouseID"] == int(wanted)))]}


def search_miles(p):
    try:
        lat, lon, miles = (float(p.get(k, "")) for k in ("Latitude", "Longitude", "Miles"))
    except ValueError:
        return {"SearchDetails": []}
    return {"SearchDetails": [s for s in db["safehouses"]
                              if isinstance(s["Latitude"], (int, float)) and isinstance(s["Longitude"], (int, float))
                              and haversine(lat, lon, s["Latitude"], s["Longitude"]) <= miles]}


def register(p):
    mobile = digits(p.get("Mobile_Number"))
    if not mobile or any(digits(u.get("Mobile_Number")) == mobile for u in db["users"]):
        return {"Status": False}
    user = add_user({k: v for k, v in p.items() if k != "Safehouse"})
    if user["Usertype"] == 2:
        nested = p.get("Safehouse") or {}
        state = next((s["Name"] for s in db["states"] if s["Id"] == as_int(p.get("StateId"), -1)), None)
        house = add_safehouse({
            "SafehouseID": p.get("Id"), "City": p.get("City") or nested.get("city"),
            "County": p.get("County") or nested.get("County"), "State": state,
            "Zip": p.get("Zip") or nested.get("Zip"), "AgesServed": nested.get("Ageserved"),
            "GenderServed": nested.get("Genderserved"), "ServiceType": nested.get("Description_for_service"),
            "Phoneno": nested.get("Phoneno") or p.get("Mobile_Number")})
        user["CompanyId"] = house["SafehouseID"]
        print(f"  safehouse SH-{house['SafehouseID']} added for user {user['UserId']}", flush=True)
    if p.get("Email"):
        db["soap_emails"].add(str(p["Email"]).strip().lower())
    print(f"  registered user {user['UserId']} (Usertype {user['Usertype']}, mobile {mobile})", flush=True)
    return {"Status": True}


def login_otp(p):
    mobile = digits(p.get("Mobile_Number"))
    if not mobile or not any(digits(u.get("Mobile_Number")) == mobile for u in db["users"]):
        return {"Status": False}
    code = "%06d" % random.SystemRandom().randrange(1000000)
    db["otps"][mobile] = code
    print(f"  [SMS stand-in] one-time code for {mobile}: {code}", flush=True)
    return {"Status": True}


def login(p):
    mobile = digits(p.get("Mobile_Number"))
    code = str(p.get("OTP", "")).strip()
    if not mobile or not code or db["otps"].get(mobile) != code:
        return {"Status": False}
    del db["otps"][mobile]  # a code works once
    user = next(u for u in db["users"] if digits(u.get("Mobile_Number")) == mobile)
    return {"Status": True, "UserId": user["UserId"], "Usertype": user["Usertype"],
            "CompanyId": as_int(user.get("CompanyId")) if user["Usertype"] == 2 else 0}


def user_safehouse(p):
    """The safehouse of the user named in the request, or the ShId/SH_Id the request carries."""
    user = find_user(p.get("UserId", p.get("User_Id")))
    company = as_int(user.get("CompanyId")) if user else 0
    return company or as_int(p.get("ShId", p.get("SH_Id")))


def victims_of(p, statuses):
    sh_id = as_int(p.get("ShId")) or user_safehouse(p)
    return [v for v in db["victims"] if v["SH_Id"] == sh_id and v["Status"] in statuses]


def set_status(p, status, take_safehouse=False):
    victim = find_victim(p.get("Vic_Id"))
    if victim is None:
        return {"Status": False}
    if take_safehouse:
        sh_id = as_int(p.get("ShId", p.get("SH_Id"))) or user_safehouse(p)
        if not sh_id:
            return {"Status": False}
        victim["SH_Id"] = sh_id
    victim["Status"], victim["Edit_Time"] = status, now()
    return {"Status": True}


def user_details(p):
    user = find_user(p.get("UserId"))
    return {"UserName": text(user.get("Name")) if user else NULL}


def update_image(p):
    if find_user(p.get("UserId")) is None:
        return {"Status": False}
    db["images"][as_int(p.get("UserId"))] = p.get("UserImage", "")
    print(f"  kept a {len(str(p.get('UserImage', '')))}-character image for user {p.get('UserId')}", flush=True)
    return {"Status": True}


def email(p):
    db["emails"].append({"Subject": p.get("Subject"), "Message": p.get("Message")})
    print(f"  [mail stand-in] Subject: {p.get('Subject')}\n{p.get('Message')}", flush=True)
    return {"Status": True}


ROUTES = {
    "api/SearchBySafehouseCityCounty": search_city,
    "api/SearchBySafehouseId": search_id,
    "api/SearchBySafehouseLat/Lon": search_miles,
    "api/Register": register,
    "api/State": lambda p: {"States": db["states"]},
    "api/Login_OTP": login_otp,
    "api/login": login,
    "api/Login": login,
    "api/SaveVictimDetails": lambda p: {"Status": bool(add_victim(p))},
    "api/GetVictimDetailsByUserID": lambda p: [v for v in db["victims"] if v["User_Id"] == as_int(p.get("UserId", p.get("User_Id")), -1)],
    "api/GetUnAssigned_VictimDetails": lambda p: [v for v in db["victims"] if v["Status"] == "0"],
    "api/SafehouseRequest_VictimDetails": lambda p: set_status(p, "4", take_safehouse=True),
    "api/SafehouseRequest_VictimDetailsStatus": lambda p: victims_of(p, ("4", "5")),
    "api/Safehouse_AssignVictimDetails_ByCustomer": lambda p: victims_of(p, ("1",)),
    "api/SafehouseApprove": lambda p: set_status(p, "2"),
    "api/SafehouseReject": lambda p: set_status(p, "3"),
    "api/Safehouse_ApprovedVictimDetails": lambda p: victims_of(p, ("2", "5")),
    "api/GetUserDetails": user_details,
    "api/Update_ImageRegister": update_image,
    "api/Email": email,
    "api/TSPPmtDetails": lambda p: db["merchant"],
}


# ---- SOAP 1.1 (.NET style) ----

def soap_reply(method, namespace, result_xml):
    return ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
            f'<soap:Body><{method}Response xmlns="{namespace}"><{method}Result>{result_xml}</{method}Result>'
            f'</{method}Response></soap:Body></soap:Envelope>')


def soap_fault(message):
    return ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
            f'<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>{escape(message)}</faultstring>'
            '</soap:Fault></soap:Body></soap:Envelope>')


def local(tag):
    return tag.rsplit("}", 1)[-1]


def insert_reg_details(args):
    mail = args.get("Email", "").strip().lower()
    if not mail:
        return "Email is required"
    if mail in db["soap_emails"]:
        return "Email already exists"
    db["soap_emails"].add(mail)
    print(f"  SOAP registration kept: {args.get('UserName')} <{mail}>", flush=True)
    return "Inserted"


def pay_now_card_keyed(args):
    # Read by index: 0 Message, 1 Status, 2 TranID, 3 ReceiptLink, 4 RefNum, 5 AuthCode.
    print(f"  [gateway stand-in] declined {args.get('PayAmount')} (no real payment is made)", flush=True)
    values = [("Message", "Card declined: this is a local stand-in gateway, no payment is made"),
              ("Status", "Declined"), ("TranID", "0"), ("ReceiptLink", "none"), ("RefNum", "0"),
              ("AuthCode", "none")]
    return "".join(f"<{k}>{escape(v)}</{k}>" for k, v in values)


SOAP_SERVICES = {
    "service/service_v1.asmx": ("http://tempuri.org/", {"FASH_InsertRegDetails": lambda a: escape(insert_reg_details(a))}),
    "service/pay_v7.asmx": ("https://pay.example/", {"PayNowCardKeyed": pay_now_card_keyed,
                                                     "SendReceipt": lambda a: "Success"}),
}


def match(path, table):
    path = path.strip("/")
    return next((k for k in table if path == k or path.endswith("/" + k)), None)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        print("%s %s" % (self.log_date_time_string(), fmt % args), flush=True)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, code, body, content_type):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_request(b"")

    def do_POST(self):
        self.handle_request(self.read_body())

    def handle_request(self, body):
        url = urlsplit(self.path)
        service = match(url.path, SOAP_SERVICES)
        if service:
            return self.handle_soap(service, body)
        route = match(url.path, ROUTES)
        if route is None:
            return self.send(404, json.dumps({"Status": False, "Message": "No such route"}), "application/json")
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if body.strip():
            try:
                data = json.loads(body.decode("utf-8"))
            except ValueError:
                return self.send(400, json.dumps({"Status": False, "Message": "Body is not JSON"}), "application/json")
            if isinstance(data, dict):
                params.update(data)
        with lock:
            reply = ROUTES[route](params)
            out = json.dumps(reply)
        self.send(200, out, "application/json; charset=utf-8")

    def handle_soap(self, service, body):
        namespace, methods = SOAP_SERVICES[service]
        try:
            envelope = ET.fromstring(body)
            soap_body = next(e for e in envelope.iter() if local(e.tag) == "Body")
            call = next(iter(soap_body))
        except (ET.ParseError, StopIteration):
            return self.send(500, soap_fault("Not a SOAP request"), "text/xml; charset=utf-8")
        method = local(call.tag)
        if method not in methods:
            return self.send(500, soap_fault(f"Method {method} is not served by this stand-in"), "text/xml; charset=utf-8")
        args = {local(child.tag): (child.text or "") for child in call}
        with lock:
            result = methods[method](args)
        self.send(200, soap_reply(method, namespace, result), "text/xml; charset=utf-8")


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the app's backend.")
    parser.add_argument("--port", type=int, default=int(os.environ.get("BACKEND_PORT", "8080")))
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = parser.parse_args()
    load_seed(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"Backend stand-in on http://127.0.0.1:{args.port}/ ({len(db['safehouses'])} safehouses, "
          f"{len(db['users'])} users); Ctrl+C stops it.", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()

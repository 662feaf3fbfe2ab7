#!/usr/bin/env python3
# Stand-in for the shop API at App.BASE_URL: answers the app's form POSTs (any path) from
# shop_data.json. Usage: shop_api.py PORT
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "shop_data.json")
tokens = set()


def answer(form):
    req, token = form.get("request", [""])[0], form.get("token", [""])[0]
    with open(DATA, encoding="utf-8") as f:
        data = json.load(f)
    if req == "get_cart_badge":
        return 1, {"total": sum(i.get("quantity", 1) for i in data["cart"])}
    if req == "get_categories":
        return 1, {"categories": data["categories"]}
    if req == "set_firebase_token" and token:
        tokens.add(token)
        return 1, None
    return 0, None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        status, response = answer(parse_qs(body))
        out = json.dumps({"status": status, "response": response}, ensure_ascii=False)
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.end_headers()
        self.wfile.write(out.encode())
        print("POST", self.path, body, "->", out, flush=True)

    def log_request(self, *args):
        pass


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()

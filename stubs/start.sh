#!/usr/bin/env bash
# Starts the app as its host would: the API stand-in (shop_api.py) on a loopback port, then the
# launcher activity under Robolectric (StartExample). PORT=... overrides the free port it picks.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}
LOG=$(mktemp)
python3 -u stubs/shop_api.py "$PORT" >"$LOG" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null; echo "--- stand-in log:"; cat "$LOG"; rm -f "$LOG"' EXIT
for i in $(seq 50); do
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
  kill -0 $PID 2>/dev/null || { echo "stand-in failed to start"; exit 1; }
  sleep 0.1
done
echo "stand-in: http://127.0.0.1:$PORT/ (pid $PID)"
mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dshop.api.url="http://127.0.0.1:$PORT/" 2>&1 |
  sed -e 's/\x1b\[[0-9;]*m//g' -e '/Robolectric\] WARN/d' -e '/^$/d'

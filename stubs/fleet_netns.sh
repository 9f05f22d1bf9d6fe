#!/bin/sh
# Stand-in helper, not the product's code. The app binds its UDP socket to the same local port as
# the platform's, so the UDP platform stand-in runs in a network namespace of its own:
#   fleet_netns.sh up [PORT]   namespace "fleet", veth fleet0 10.199.0.1/30 here and fleet1
#                              10.199.0.2/30 inside; starts fleet_server.py --udp-only there on
#                              10.199.0.2:PORT (default 50425, as PTX_IP/PTX_Port in fleet_data.json)
#   fleet_netns.sh down        stops it and removes the namespace (and so the veth pair)
# Its log is $FLEET_DIR/udp.log (default /tmp/fleet); a hint (0x06) is sent by writing
# "ACTION INFOID" lines to $FLEET_DIR/hint.
set -e
NS=fleet
DIR=${FLEET_DIR:-/tmp/fleet}
PORT=${2:-50425}
HERE=$(cd "$(dirname "$0")" && pwd)
case "$1" in
up)
    command -v ip >/dev/null || apt-get install -y iproute2
    mkdir -p "$DIR"
    ip netns add $NS
    ip link add fleet0 type veth peer name fleet1
    ip link set fleet1 netns $NS
    ip addr add 10.199.0.1/30 dev fleet0
    ip link set fleet0 up
    ip netns exec $NS ip addr add 10.199.0.2/30 dev fleet1
    ip netns exec $NS ip link set fleet1 up
    ip netns exec $NS ip link set lo up
    ip netns exec $NS python3 "$HERE/fleet_server.py" --udp-only --udp-bind 10.199.0.2 --udp-port "$PORT" \
        --log "$DIR/udp.log" --hint-file "$DIR/hint" >"$DIR/udp.out" 2>&1 &
    echo $! >"$DIR/udp.pid"
    ;;
down)
    if [ -f "$DIR/udp.pid" ]; then kill "$(cat "$DIR/udp.pid")" 2>/dev/null || true; rm -f "$DIR/udp.pid"; fi
    ip netns del $NS 2>/dev/null || true
    for i in 1 2 3 4 5; do ip link show fleet0 >/dev/null 2>&1 || break; sleep 1; done
    ;;
*)
    echo "usage: $0 up [PORT] | down" >&2
    exit 2
    ;;
esac

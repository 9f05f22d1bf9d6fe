#!/usr/bin/env python3
"""Device stand-in: plays a serial device on a pty.

Makes DIR/COM<n> a pty (the node MultiioSerialPortManager opens when the program runs with
-Ddevice.serial.dir=DIR), writes the device's frames into it and prints what the program writes.

usage: serial_peer.py DIR COMn [--hex "AA BB ..."]... [--file F] [--delay S] [--every S]
                             [--after-write] [--loop] [--seconds S]
Frames: each --hex, then each line of --file (hex; '#' starts a comment; a line "text:..." is
sent as ASCII with \\r and \\n escapes). The first goes after --delay seconds, the next every
--every seconds; with --after-write, one each time the program has written something.
"""
import argparse, os, pty, select, sys, termios, time, tty


def frames(args):
    out = [bytes.fromhex(h) for h in args.hex]
    if args.file:
        for line in open(args.file):
            line = line.split('#', 1)[0].strip() if not line.startswith('text:') else line.rstrip('\n')
            if line.startswith('text:'):
                out.append(line[5:].replace('\\r', '\r').replace('\\n', '\n').encode('latin-1'))
            elif line:
                out.append(bytes.fromhex(line))
    return out


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('dir')
    ap.add_argument('port')
    ap.add_argument('--hex', action='append', default=[])
    ap.add_argument('--file')
    ap.add_argument('--delay', type=float, default=1.0)
    ap.add_argument('--every', type=float, default=1.0)
    ap.add_argument('--after-write', action='store_true')
    ap.add_argument('--loop', action='store_true')
    ap.add_argument('--seconds', type=float, default=3600)
    ap.add_argument('--blocking', action='store_true')
    args = ap.parse_args()
    todo = frames(args)
    master, slave = pty.openpty()
    tty.setraw(slave)
    # as the terminal's port: a read of a silent device returns with nothing after 0.1 s;
    # --blocking: a read waits until a byte comes
    attrs = termios.tcgetattr(slave)
    attrs[6][termios.VMIN], attrs[6][termios.VTIME] = (1, 0) if args.blocking else (0, 1)
    termios.tcsetattr(slave, termios.TCSANOW, attrs)
    os.makedirs(args.dir, exist_ok=True)
    node = os.path.join(args.dir, args.port)
    if os.path.lexists(node):
        os.remove(node)
    os.symlink(os.ttyname(slave), node)
    print(f'{args.port}: ready at {node}', flush=True)
    end = time.time() + args.seconds
    due = float('inf') if args.after_write else time.time() + args.delay
    sent = 0
    try:
        while time.time() < end:
            ready, _, _ = select.select([master], [], [], 0.05)
            if ready:
                data = os.read(master, 4096)
                print(f'{args.port} <- {data.hex(" ").upper()}  {data!r}', flush=True)
                if args.after_write:
                    due = time.time() + 0.1
            if todo and time.time() >= due:
                frame = todo[sent % len(todo)]
                os.write(master, frame)
                print(f'{args.port} -> {frame.hex(" ").upper()}', flush=True)
                sent += 1
                if sent >= len(todo) and not args.loop:
                    todo = []
                due = time.time() + args.every if not args.after_write else float('inf')
    finally:
        os.remove(node)


if __name__ == '__main__':
    main()

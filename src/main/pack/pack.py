#!/usr/bin/env python3
"""Rebuilds src/main/resources/zz.dat, the resource pack that ImageAtlas reads, and the music
src/main/resources/a.mid. The texts come from texts.txt beside this script; the images are plain
single-colour placeholders made here. Run: python3 src/main/pack/pack.py"""
import os, struct, zlib

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, '..', 'resources')

# name: (width, height, colour). A grey colour is the one that loadBoardWithCrc tints with a kit.
GREY = (200, 200, 200)
IMAGES = {
    'k': (100, 14, (40, 40, 120)), 'l': (120, 30, (20, 90, 160)), 'logo': (80, 122, (230, 180, 0)),
    'z': (150, 60, (250, 250, 250)), 'n': (96, 32, (200, 40, 40)), 'q': (35, 54, (60, 160, 60)),
    'c': (48, 48, GREY), 'd': (48, 72, GREY), 'e': (32, 48, GREY), 'f': (48, 24, GREY),
    'g': (32, 48, GREY), 'i': (6, 6, (255, 255, 255)), 'h': (44, 24, (230, 230, 230)),
}

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))

def png(width, height, colour):
    """An indexed PNG of one palette entry, every pixel that colour."""
    rows = b''.join(b'\0' + b'\0' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(colour)) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

entries = []  # (name, type, data): type 0 is a PNG without its 18-byte head and 12-byte tail
for name, (w, h, colour) in sorted(IMAGES.items()):
    entries.append((name, 0, png(w, h, colour)[18:-12]))
with open(os.path.join(here, 'texts.txt'), encoding='utf-8') as f:
    for line in f:
        line = line.rstrip('\n')
        if line and not line.startswith('#'):
            key, text = line.split('=', 1)
            entries.append((key + '#', 3, text.replace('\\n', '\n').encode('utf-8')))

head = struct.pack('>ii', 0, len(entries))
for name, kind, data in entries:
    encoded = name.encode('utf-8')
    head += struct.pack('>i', len(data)) + struct.pack('>H', len(encoded)) + encoded + struct.pack('>i', kind)
with open(os.path.join(out, 'zz.dat'), 'wb') as f:
    f.write(head + b''.join(data for _, _, data in entries))

# one track of a few notes
notes = b''.join(b'\x00\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0]) for n in (60, 64, 67, 72))
track = notes + b'\x00\xff\x2f\x00'
with open(os.path.join(out, 'a.mid'), 'wb') as f:
    f.write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)

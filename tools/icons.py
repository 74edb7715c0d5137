#!/usr/bin/env python3
"""Writes the item and skill icons: the sheet src/main/assets/ani/2.am and animation 30 of
src/main/assets/ani/ani.a, whose action N is icon id N (UnitSprite and the text tag #2,30,N# show
the action Equipment.getIconId gives). Run from the repository root: python3 tools/icons.py

Frame 0 of the sheet stays the green circle that animations 2, 5 and 31 show and that animation 30
keeps for every other action. Action 128, the new-item badge drawn at an icon's top-left corner, is a
small white square, a colour no icon has. Each icon id that gameData.bin uses gets
a frame of its own: a solid circle for an item's, a solid diamond for an id only skills use, in a
colour of its own (hue stepped by the id, sixteen hues; the tone by id // 16 and odd or even).
Rerun it after the data's icon ids change; a second run changes nothing.
"""
import colorsys, os, struct, sys, zlib

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from gamedata import load  # noqa: E402  (reads the file; writes nothing)

SHEET, ARCHIVE, ANIM, SPRITE = 'src/main/assets/ani/2.am', 'src/main/assets/ani/ani.a', 30, 2
SIZE, COLUMNS, ACTIONS = 32, 8, 129
BADGE = 128  # UnitSprite's new-item badge
SKILL_ROWS = range(17)  # the hero's skills: monster rows 0-16 (Player.resetState, type 2)
BASE = 0x20a040  # frame 0, the old placeholder circle
# (saturation, value): bright for ids 0-15, dark for 16-31, pale for 32-47, each softer for odd ids,
# so that ids three apart (whose hues neighbour) differ in tone too
TONES = [(0.85, 0.95), (0.5, 1.0), (1.0, 0.62), (0.6, 0.8), (0.35, 1.0), (0.2, 0.85)]


def icon_ids():
    """The ids the icons show: items' (pet rows) and equipment's (mob rows) and the skills'."""
    _, tables = load(open('src/main/assets/gameData.bin', 'rb').read())
    items = {row[3][0] for name in ('mobs', 'pets') for row in tables[name]}
    skills = {tables['monsters'][r][3][0] for r in SKILL_ROWS}
    return items, skills


def colour(icon):
    s, v = TONES[(icon // 16 * 2 + icon % 2) % len(TONES)]
    r, g, b = colorsys.hsv_to_rgb(icon * 5 % 16 / 16, s, v)
    return round(r * 255) << 16 | round(g * 255) << 8 | round(b * 255)


def inside(shape, x, y):
    dx, dy = x - SIZE // 2, y - SIZE // 2
    if shape == 'badge':
        return max(abs(dx), abs(dy)) <= 5
    return dx * dx + dy * dy <= 233 if shape == 'circle' else abs(dx) + abs(dy) <= 15


def chunk(kind, body):
    return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))


def png(w, h, pixels, palette):
    """An indexed PNG, index 0 clear; the deflate window the smallest that holds the rows."""
    raw = b''.join(b'\0' + bytes(pixels[y * w:(y + 1) * w]) for y in range(h))
    z = zlib.compressobj(9, zlib.DEFLATED, min(15, max(9, (len(raw) - 1).bit_length())))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in palette))
            + chunk(b'tRNS', b'\0') + chunk(b'IDAT', z.compress(raw) + z.flush()) + chunk(b'IEND', b''))


def sheet(frames):
    """ani/<id>.am in PNG mode: frames (shape, colour) SIZE square, COLUMNS to a row."""
    rows = (len(frames) + COLUMNS - 1) // COLUMNS
    w, h = SIZE * min(COLUMNS, len(frames)), SIZE * rows
    palette = [0xffffff] + sorted({c for _, c in frames}, key=[c for _, c in frames].index)
    pixels = [0] * (w * h)
    for f, (shape, c) in enumerate(frames):
        ox, oy = f % COLUMNS * SIZE, f // COLUMNS * SIZE
        for y in range(SIZE):
            for x in range(SIZE):
                if inside(shape, x, y):
                    pixels[(oy + y) * w + ox + x] = palette.index(c, 1)
    image = png(w, h, pixels, palette)
    return (struct.pack('>bh', 0, len(frames)) + struct.pack('>hh', SIZE, SIZE) * len(frames)
            + b''.join(struct.pack('>hh', f % COLUMNS * SIZE, f // COLUMNS * SIZE) for f in range(len(frames)))
            + struct.pack('>bhi', 0, 0, len(image)) + image)


def record(icons):
    """Animation 30 (layout in AnimationData.readData, version 202): sequence frame k shows sheet
    frame k, one piece centred; action icons[k - 1] runs frame k, every other action frame 0."""
    n, half = len(icons) + 1, SIZE // 2
    seq = {icon: k + 1 for k, icon in enumerate(icons)}
    out = struct.pack('>hhhh', 9999, 202, 1, SPRITE) + struct.pack('>hb', 0, 0)
    out += struct.pack('>h%di' % n, n, *(SPRITE << 16 | k for k in range(n)))
    out += struct.pack('>h', n) + b'\0\0' * n + b'\1' * n + struct.pack('>%dh' % (n + 1), *range(n + 1))
    out += struct.pack('>h', n) + b''.join(struct.pack('>ihh', k << 18, -half, -half) for k in range(n))
    starts = [2 * seq.get(a, 0) for a in range(ACTIONS)]
    out += struct.pack('>h', ACTIONS) + b'\0' * ACTIONS + b'\1' * ACTIONS + struct.pack('>%dh' % (ACTIONS + 1), *starts, 0)
    out += struct.pack('>h', n) + b'\0' * 6 * n + b''.join(struct.pack('>hh', 0x0400 | k, 0) for k in range(n))
    box = (-half, -half, half, half)
    return out + struct.pack('>hh8hh', 1, 1, *box, *box, 1) + b'\0' * 5


def archive(rec):
    """ani/ani.a with animation ANIM's record replaced, the others kept byte for byte."""
    d = open(ARCHIVE, 'rb').read()
    count = struct.unpack_from('>h', d)[0]
    offs = struct.unpack_from('>%di' % (count + 1), d, 4)
    base = 4 + 4 * (count + 1)
    recs = [d[base + offs[i]:base + offs[i + 1]] for i in range(count)]
    recs[ANIM] = rec
    starts = [sum(map(len, recs[:i])) for i in range(count + 1)]
    return d[:4] + struct.pack('>%di' % (count + 1), *starts) + b''.join(recs)


if __name__ == '__main__':
    items, skills = icon_ids()
    icons = sorted(items | skills)
    both = sorted(items & skills)
    if both:
        print('icon ids that skills and items share (drawn as items):', both)
    frames = ([('circle', BASE)] + [('circle' if i in items else 'diamond', colour(i)) for i in icons]
              + [('badge', 0xffffff)])
    data = archive(record(icons + [BADGE]))
    open(SHEET, 'wb').write(sheet(frames))
    open(ARCHIVE, 'wb').write(data)

#!/usr/bin/env python3
"""Writes the game's placeholder images and level data into src/main/resources.

Run once from the project root: python3 tools/make_resources.py
The art is missing: every image is a blank placeholder of one flat colour at the size the code
needs (a tile sheet gives each 8x8 tile its own colour so the map can be seen). The level maps
are kept here as text; /dat holds levels 0..11, /dat1 the second part of level 6.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(name, w, h, colours):
    """colours: one RGB, or a list of RGB per 8 px column block (tile sheets)."""
    rows = b""
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            c = colours if isinstance(colours, tuple) else colours[(x // 8) % len(colours)]
            row += bytes(c)
        rows += bytes(row)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


IMAGES = {
    # player and boss sheets
    "ht_bekleme_yurume.png": (100, 33, (40, 80, 200)),
    "ht_egilme_ziplama.png": (100, 33, (40, 80, 200)),
    "ht_tirmanma.png": (60, 33, (40, 80, 200)),
    "ht_defans_damage.png": (100, 33, (40, 80, 200)),
    "ht_ok_atma.png": (60, 33, (40, 80, 200)),
    "ht_kilic_sallama.png": (160, 33, (40, 80, 200)),
    "ht_geberme.png": (90, 33, (40, 80, 200)),
    # enemies
    "et_yurume_bekleme.png": (100, 30, (200, 40, 40)),
    "et_saldiri.png": (102, 30, (200, 40, 40)),
    "et_mizrak_atma.png": (90, 30, (200, 40, 40)),
    "et_damage_die.png": (100, 30, (200, 40, 40)),
    # helper
    "helen_bekleme_yurume.png": (75, 30, (220, 120, 200)),
    "helen_tirmanma.png": (45, 30, (220, 120, 200)),
    "helen_damage_die.png": (45, 30, (220, 120, 200)),
    # weapons, spears, arrows, traps, decor
    "Sword.png": (90, 13, (190, 190, 190)),
    "Bow.png": (102, 17, (140, 90, 40)),
    "Shield.png": (36, 12, (150, 150, 60)),
    "e_mizrak.png": (21, 2, (90, 60, 30)),
    "ok.png": (21, 2, (60, 40, 20)),
    "tuzak_sparta.png": (48, 8, (120, 120, 120)),
    "tuzak_shore.png": (96, 16, (120, 120, 120)),
    "dekoratif.png": (64, 16, (60, 140, 60)),
    # menus
    "Splash.png": (128, 128, (30, 30, 70)),
    "akiza.png": (64, 32, (250, 200, 60)),
    "parsomen_blok.png": (240, 16, (150, 110, 60)),
}

# 16 tiles per sheet: 1 wall and floor, 2 ladder, 3 exit, 4 platform, the rest spare
SHEETS = {
    "block_sparta.png": [(0, 0, 0), (110, 90, 70), (170, 130, 60), (60, 200, 60), (150, 120, 90)],
    "block_shore.png": [(0, 0, 0), (190, 170, 110), (170, 130, 60), (60, 200, 60), (210, 190, 130)],
    "block_troy.png": [(0, 0, 0), (120, 120, 130), (170, 130, 60), (60, 200, 60), (150, 150, 160)],
}

# Map legend: character -> (tile picture, cell code). Code bits: 64 floor/ceiling, 128 wall.
LEGEND = {
    "#": (1, 0xC0), "=": (4, 0x40), ".": (0, 0), "-": (0, 48),
    "P": (0, 16), "E": (3, 17), "H": (0, 18), "B": (0, 20),
    "1": (0, 1), "2": (0, 2), "3": (0, 3),
    "b": (2, 32), "l": (2, 33), "t": (2, 34),
    "^": (0, 35), "a": (0, 36), "h": (0, 37),
    "d": (0, 40), "D": (0, 41), "x": (0, 53), "y": (0, 55), "i": (0, 58), "j": (0, 60),
}

W = 48


def room(standing, upper=None, width=W):
    """A closed 17-row map: ceiling, walls, floor at row 16; `standing` is row 15 (feet row)."""
    rows = ["#" * width] + ["#" + "." * (width - 2) + "#" for _ in range(14)]
    rows.append("#" + standing.ljust(width - 2, ".") + "#")
    rows.append("#" * width)
    for r, text in (upper or {}).items():
        rows[r] = "#" + text.ljust(width - 2, ".") + "#"
    return rows


LADDER = {
    8: "." * 11 + "tt",
    9: "." * 11 + "ll",
    10: "." * 11 + "ll" + "...d",
    11: "." * 11 + "ll" + "=" * 9,
    12: "." * 11 + "ll",
    13: "." * 11 + "ll",
    14: "." * 11 + "ll",
}

LEVELS = [
    # 0: ladder, pickups, enemy type 1, spikes, decor and an item, exit
    room(".P...a.....bb....-------1----...^..h.x.i...EEE", LADDER),
    # 1: enemy types 2 and 3, decor and items
    room(".P.....y...D..------2-----------3------.j..EEE"),
    # 2 and 3: the escape with the helper, a wide exit strip for both
    room("H..P..............-----1-----..........EEEEEEE"),
    room("H..P..........-----3------.............EEEEEEE"),
    # 4: shore spikes and an enemy type 3
    room(".P.......^........------3------.....a......EEE"),
    # 5: boss
    room(".P..............B.....", width=24),
    # 6: facing left, its exit loads the second part (/dat1)
    room("EEE.......------1-------.........h.........P."),
    # 7
    room(".P.........-----2-------.........a.........EEE"),
    # 8
    room(".P......-----1-----.......------3------....EEE"),
    # 9, 10, 11: facing left
    room("EEE......-----3------.....-----1------.....P."),
    room("EEE......------2-------........h...........P."),
    room("EEE....-----1-----.....------3------.......P."),
]

# level 6's second part: a boss map with no exit, the player facing left
SECOND_PART = room("....B.............P...", width=24)


def block(rows):
    data = struct.pack(">hh", len(rows), len(rows[0]))
    for row in rows:
        assert len(row) == len(rows[0]), row
        for ch in row:
            tile, code = LEGEND[ch]
            data += struct.pack(">H", tile << 8 | code)
    return data


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for name, (w, h, c) in IMAGES.items():
        png(name, w, h, c)
    for name, colours in SHEETS.items():
        png(name, 128, 8, colours + [(80, 80, 80)] * (16 - len(colours)))
    with open(os.path.join(OUT, "dat"), "wb") as f:
        f.write(b"".join(block(level) for level in LEVELS))
    with open(os.path.join(OUT, "dat1"), "wb") as f:
        f.write(block(SECOND_PART))

#!/usr/bin/env python3
"""Placeholder art: each drawable of res/values/drawables.xml that the code names (R.drawable.* in src/main/java,
an icon, src or compound drawable in res or the manifest, or a name the code builds from a number, as the textures'
"<pkg>:drawable/tex%1$s" gives tex0, tex1, ...) becomes a solid 48x48 PNG of its colour in
res/drawable-nodpi, so that it shows at a size of its own; its line in drawables.xml goes. Drawables that only
layouts use as backgrounds stay colour values."""
import os, re, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
VALUES = os.path.join(RES, 'values/drawables.xml')
LINE = re.compile(r'\s*<drawable name="(\w+)">#([0-9a-fA-F]{6,8})</drawable>\n')
CODE = re.compile(r'R\.drawable\.(\w+)')
BUILT = re.compile(r':drawable/(\w+)%1\\?\$s')
ATTR = re.compile(r'(?:android:(?:icon|src|drawable(?:Top|Bottom|Start|End|Left|Right))|app:(?:srcCompat|drawable\w*))="@drawable/(\w+)"')


def named():
    names, prefixes = set(), set()
    for top, pattern in (('src/main/java', CODE), ('src/main/java', BUILT), ('src/main/res', ATTR), ('src/main/AndroidManifest.xml', ATTR)):
        path = os.path.join(ROOT, top)
        files = [path] if os.path.isfile(path) else [os.path.join(d, f) for d, _, fs in os.walk(path) for f in fs]
        for f in files:
            if f.endswith(('.java', '.kt', '.xml')):
                (prefixes if pattern is BUILT else names).update(pattern.findall(open(f, encoding='utf-8', errors='replace').read()))
    built = re.compile('(?:%s)[0-9]+' % '|'.join(prefixes))
    return names | {m.group(1) for m in map(LINE.fullmatch, open(VALUES, encoding='utf-8')) if m and built.fullmatch(m.group(1))}


def png(argb, size=48):
    a, rgb = (argb[:2], argb[2:]) if len(argb) == 8 else ('ff', argb)
    pixel = bytes.fromhex(rgb + a)
    chunk = lambda kind, data: struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + pixel * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def main():
    names, kept = named(), []
    for line in open(VALUES, encoding='utf-8'):
        m = LINE.fullmatch(line)
        if m and m.group(1) in names:
            open(os.path.join(RES, 'drawable-nodpi', m.group(1) + '.png'), 'wb').write(png(m.group(2)))
        else:
            kept.append(line)
    open(VALUES, 'w', encoding='utf-8').write(''.join(kept))


if __name__ == '__main__':
    main()

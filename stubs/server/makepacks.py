# Builds the stand-in game server's data packs: packsrc/packN/** -> data/packN.zip (entry = path under packN).
import os, zipfile

here = os.path.dirname(os.path.abspath(__file__))
for n in range(3):
    src = os.path.join(here, 'packsrc', 'pack%d' % n)
    names = sorted(os.path.relpath(os.path.join(d, f), src).replace(os.sep, '/')
                   for d, _, files in os.walk(src) for f in files)
    with zipfile.ZipFile(os.path.join(here, 'data', 'pack%d.zip' % n), 'w', zipfile.ZIP_DEFLATED) as z:
        for name in names:
            info = zipfile.ZipInfo(name, (2020, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(os.path.join(src, name), 'rb') as f:
                z.writestr(info, f.read())

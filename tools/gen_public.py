#!/usr/bin/env python3
"""Writes public.xml (and ids.xml) for aapt: every resource that src/main/res (and each library res folder
given) defines keeps the number the committed R.java gives it, the names of an attr's enums and flags too.
Usage: gen_public.py <project dir> <output values dir> [library res dir ...]"""
import os, re, sys
import xml.etree.ElementTree as ET

base, out, libraries = sys.argv[1], sys.argv[2], sys.argv[3:]
rjava = os.path.join(base, 'src/main/java/com/torsazo/talktvdota2/R.java')
res = os.path.join(base, 'src/main/res')

numbers, cls = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and cls:
        numbers[(cls, m.group(1))] = int(m.group(2), 0)

defined, ids = set(), set()
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'string-array': 'array',
              'integer-array': 'array', 'array': 'array', 'style': 'style', 'bool': 'bool',
              'integer': 'integer', 'attr': 'attr', 'drawable': 'drawable', 'plurals': 'plurals'}
for folder, root in sorted((f, r) for r in [res] + libraries for f in os.listdir(r)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(root, folder))):
        path = os.path.join(root, folder, name)
        if kind == 'values':
            for el in ET.parse(path).getroot().iter():
                t = el.get('type') if el.tag == 'item' else el.tag
                if el.tag in ('enum', 'flag'):
                    defined.add(('id', el.get('name')))
                elif t == 'id':
                    ids.add(el.get('name'))
                elif t in value_tags and el.get('name'):
                    defined.add((value_tags[t], el.get('name')))
            continue
        defined.add((kind, name.split('.')[0]))
        if kind in ('layout', 'menu') or name.endswith('.xml'):
            ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
for n in ids:
    defined.add(('id', n))

with open(os.path.join(out, 'ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(ids):
        f.write('  <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
with open(os.path.join(out, 'public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(defined):
        num = numbers.get((t, n.replace('.', '_')))
        if num is not None:
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, num))
    f.write('</resources>\n')

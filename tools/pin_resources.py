#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml into OUT so that aapt gives every
resource in RES the id that R.java holds for it. R.java stays the R Java compiles against.
Usage: pin_resources.py R.java RES OUT"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"static final int (\w+) = (-?\d+);", line)
    if m and kind:
        ids[(kind, m.group(1))] = int(m.group(2))

present = {}
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    path = os.path.join(res, folder)
    for name in sorted(os.listdir(path)):
        if kind != "values":
            present[(kind, name.split(".")[0])] = name.split(".")[0]
            continue
        for item in ET.parse(os.path.join(path, name)).getroot():
            tag = item.get("type") if item.tag == "item" else item.tag
            tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(tag, tag)
            if tag and item.get("name"):
                present[(tag, item.get("name").replace(".", "_"))] = item.get("name")

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if kind == "id" or (kind, name) in present:
            f.write('  <public type="%s" name="%s" id="0x%08x" />\n' % (kind, present.get((kind, name), name), value))
    f.write("</resources>\n")
with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name in sorted(ids):
        if kind == "id":
            f.write('  <item type="id" name="%s" />\n' % name)
    f.write("</resources>\n")

"""Writes a values file that fixes each resource defined under RES to the id R.java gives it.

Every R.id entry is declared (an id needs no file of its own); other types only where RES defines them.
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)

defined = {"id": set(ids.get("id", {}))}
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    path = os.path.join(res, folder)
    for name in os.listdir(path):
        if kind != "values":
            defined.setdefault(kind, set()).add(name.split(".")[0])
            continue
        for el in ET.parse(os.path.join(path, name)).getroot().iter():
            tag, nm = el.tag, el.get("name")
            if not nm or tag in ("public", "declare-styleable", "resources", "enum", "flag"):
                continue
            if tag == "item" and el.get("type"):
                tag = el.get("type")
            elif tag.endswith("-array"):
                tag = "array"
            elif tag in ("item",):
                continue
            defined.setdefault(tag, set()).add(nm)

print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for nm in sorted(ids.get("id", {})):
    print(f'  <item type="id" name="{nm}"/>')
for kind, entries in sorted(ids.items()):
    for nm, value in sorted(entries.items(), key=lambda e: e[1]):
        if nm in defined.get(kind, ()):
            print(f'  <public type="{kind}" name="{nm}" id="0x{value:08x}"/>')
print("</resources>")

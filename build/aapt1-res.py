"""Rewrites a library's res/ (unpacked by build/android.sh) into what aapt 1 on the API 29
framework links: <id> tags as items, forward @id references as @+id, <macro>s inlined where used,
percent dimens as fractions, no format on android: attributes or twice-declared attributes in a styleable, and no android:lStar
(API 31)."""
import glob, re, sys

paths = glob.glob(sys.argv[1] + "/**/*.xml", recursive=True)
texts = {path: open(path, encoding="utf-8").read() for path in paths}
macros = {}
for text in texts.values():
    macros.update(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', text))


def dedupe(m):
    seen, out = set(), []
    for line in m.group(0).split("\n"):
        key = re.search(r'<attr name="([^"]*)"\s*/>', line)
        if key and key.group(1) in seen:
            continue
        if key:
            seen.add(key.group(1))
        out.append(line)
    return "\n".join(out)


for path, text in texts.items():
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'.*android:(attr/)?lStar.*\n', "", new)
    new = re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', "", new)
    for _ in range(3):
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]*)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
    if "/layout" in path:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(path, "w", encoding="utf-8").write(new)

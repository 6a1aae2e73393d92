#!/usr/bin/env python3
"""Builds the bundled city database (src/main/res/raw/cu_city_and_other_db) and the server
replacement's city list (stubs/resources/stubserver/cities.tsv) from tools/cities.txt."""
import os, sqlite3
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FIELDS = ["city_name", "province_name", "province_code", "target_code", "target_name", "target_level",
          "province_py", "target_py", "target_lat", "target_lng", "target_pinyin", "city_code",
          "station_code", "national_code", "post_code", "area_code"]
PROVINCES = {"四川": ("1006", "SC"), "重庆": ("1004", "CQ")}
rows, station = [], 56000

def row(city, prov, code, name, level, lat, lng, py, city_code, area):
    global station
    station += 1
    pcode, ppy = PROVINCES[prov]
    initials = "".join(w[0] for w in py.split("'")).upper() if "'" in py else py[:1].upper()
    return [city, prov, pcode, str(code), name, str(level), ppy, initials, lat, lng, py.replace("'", ""),
            str(city_code), str(station), "1012" + str(code), "6" + str(code)[-5:], area]

for line in open(os.path.join(root, "tools", "cities.txt"), encoding="utf-8"):
    if not line.strip() or line.startswith("#"):
        continue
    prov, city, code, lat, lng, py, area, counties = line.strip().split("|")
    code = int(code)
    rows.append(row(city, prov, code, city, 1, lat, lng, py, code, area))
    for i, c in enumerate(counties.split(",")):
        name, cpy, clat, clng = c.split(":")
        rows.append(row(city, prov, code + i + 1, name, 2, clat, clng, cpy, code, area))

raw = os.path.join(root, "src", "main", "res", "raw")
os.makedirs(raw, exist_ok=True)
db = os.path.join(raw, "cu_city_and_other_db")
if os.path.exists(db):
    os.remove(db)
con = sqlite3.connect(db)
con.execute("CREATE TABLE lscity (" + ",".join(f + " varchar(20)" for f in FIELDS) + ")")
con.executemany("INSERT INTO lscity VALUES (" + ",".join("?" * len(FIELDS)) + ")", rows)
con.execute("CREATE TABLE mySaveCitys (id varchar(20), cityName varchar(20), isLocCity varchar(20), "
            "json text, weatherFlag varchar(20), province_name varchar(20))")
con.execute("INSERT INTO mySaveCitys (id, cityName, isLocCity, province_name) VALUES ('12028', '成都', 'y', '四川')")
con.execute("CREATE TABLE android_metadata (locale TEXT)")
con.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
con.commit()
con.execute("VACUUM")
con.close()
out = os.path.join(root, "stubs", "resources", "stubserver")
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "cities.tsv"), "w", encoding="utf-8") as f:
    f.write("\t".join(FIELDS) + "\n")
    for r in rows:
        f.write("\t".join(r) + "\n")
print(len(rows), "rows")

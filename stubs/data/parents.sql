-- Seed of res/raw/parents, the school database DBManager copies (schools as in the lead's contract).
-- Make it with: rm -f res/raw/parents && sqlite3 res/raw/parents < stubs/data/parents.sql
CREATE TABLE schoollist(_id INTEGER PRIMARY KEY, s_id TEXT, s_name TEXT, s_lt TEXT, s_lg TEXT, s_lt1 REAL, s_lg1 REAL, s_addr TEXT, s_property TEXT, s_region TEXT, s_stage TEXT);
INSERT INTO schoollist VALUES(1, '1', '徐汇区第一小学', '31.1880', '121.4370', 31.1880, 121.4370, '徐汇区漕溪北路100号', '公办', '徐汇区', '2');
INSERT INTO schoollist VALUES(2, '2', '徐汇区第二小学', '31.1950', '121.4450', 31.1950, 121.4450, '徐汇区天钥桥路200号', '公办', '徐汇区', '2');
INSERT INTO schoollist VALUES(3, '3', '徐汇区实验中学', '31.1900', '121.4400', 31.1900, 121.4400, '徐汇区南丹路300号', '公办', '徐汇区', '3');
INSERT INTO schoollist VALUES(4, '4', '黄浦区中心小学', '31.2300', '121.4850', 31.2300, 121.4850, '黄浦区西藏中路400号', '公办', '黄浦区', '2');
INSERT INTO schoollist VALUES(5, '5', '黄浦区阳光幼儿园', '31.2280', '121.4800', 31.2280, 121.4800, '黄浦区淮海中路500号', '民办', '黄浦区', '1');
INSERT INTO schoollist VALUES(6, '6', '浦东新区高级中学', '31.2200', '121.5400', 31.2200, 121.5400, '浦东新区世纪大道600号', '公办', '浦东新区', '4');

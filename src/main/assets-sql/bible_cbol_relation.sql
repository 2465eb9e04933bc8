-- Verse cross-references read by BibleBeatsDao (content: [{t, c, l: JSON [{b, c, vs}]}]).
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE relation (verse_index TEXT PRIMARY KEY, bid INTEGER, cid INTEGER, vid INTEGER, summary TEXT, content TEXT);
INSERT INTO relation VALUES ('verse_1_1_1', 1, 1, 1, 'What was in the beginning', '[{"t":"In the beginning","c":"The Word of life that was from the beginning.","l":"[{\"b\":62,\"c\":1,\"vs\":\"1-2\"}]"}]');
INSERT INTO relation VALUES ('verse_1_1_3', 1, 1, 3, 'Light', '[{"t":"God is light","c":"Light out of darkness, and God in whom is no darkness.","l":"[{\"b\":62,\"c\":1,\"vs\":\"5\"}]"}]');
INSERT INTO relation VALUES ('verse_19_1_3', 19, 1, 3, 'A tree by the rivers', '[{"t":"The garden and its river","c":"Trees good for food beside the river that waters the garden.","l":"[{\"b\":1,\"c\":2,\"vs\":\"9-10\"}]"}]');
INSERT INTO relation VALUES ('verse_62_1_5', 62, 1, 5, 'God is light', '[{"t":"Let there be light","c":"The first light of creation, divided from the darkness.","l":"[{\"b\":1,\"c\":1,\"vs\":\"3-4\"}]"}]');

CREATE TABLE UpgradeLog (script TEXT)
INSERT INTO UpgradeLog VALUES ('2')

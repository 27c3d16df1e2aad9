INSERT INTO UpgradeLog VALUES ('notes')

-- 定位历史（切换位置页的搜索记录）
CREATE TABLE IF NOT EXISTS _location_histroy(id varchar(255), name varchar(255), address varchar(255), longitude varchar(255), latitude varchar(255));

-- 部门表：DepartmentImpl按部门名称查询、修改、删除
CREATE TABLE IF NOT EXISTS db_department (
	id VARCHAR(32) NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	parentid VARCHAR(32),
	pk_org VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

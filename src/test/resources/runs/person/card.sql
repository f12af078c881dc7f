create table t_hrpi_person (fid bigint primary key);
create table t_hrpi_person_l (fid bigint, flocaleid varchar(10), fname varchar(50));
create table t_hrpi_pernontsprop (fid bigint, fheadsculpture varchar(100));
create table t_hrpi_employee (fid bigint, fpersonid bigint, fempnumber varchar(20));
create table t_hrpi_empposorgrel (fid bigint, fpersonid bigint, fworkplaceid varchar(50), fadminorgid bigint, fpositionid bigint);
create table t_hrpi_empposorgrel_l (fid bigint, flocaleid varchar(10));
create table t_haos_adminorg (fid bigint);
create table t_haos_adminorg_l (fid bigint, flocaleid varchar(10), fname varchar(50));
create table t_haos_position (fid bigint);
create table t_haos_position_l (fid bigint, flocaleid varchar(10), fname varchar(50));
create table t_hers_percontact (fpersonid bigint, fworkphone varchar(20), ftelephone varchar(20), fbusemail varchar(50));
create table t_hers_empsuprel (fpersonid bigint, fsuperiorid bigint);
insert into t_hrpi_person values (1001), (1002), (2001), (2002), (2003);
insert into t_hrpi_person_l values (1001, 'zh_CN', '张三'), (1001, 'en_US', 'Zhang San'), (1002, 'zh_CN', '李四'),
  (2001, 'zh_CN', '李经理'), (2002, 'zh_CN', '王总监'), (2003, 'zh_CN', '赵总');
insert into t_hrpi_pernontsprop values (1001, '/p/zs.png'), (2001, '/p/li.png'), (2002, ''), (1002, null);
insert into t_hrpi_employee values (7001, 1001, 'E001'), (7002, 1002, 'E002');
insert into t_hrpi_empposorgrel values (5001, 1001, '深圳', 11, 41), (5002, 1002, null, 12, null),
  (5101, 2001, '深圳', 11, 43), (5102, 2002, '北京', 11, 44);
insert into t_haos_adminorg values (11), (12);
insert into t_haos_adminorg_l values (11, 'zh_CN', '研发部'), (11, 'en_US', 'R&D'), (12, 'zh_CN', '销售部');
insert into t_haos_position values (41), (43), (44);
insert into t_haos_position_l values (41, 'zh_CN', 'Java工程师'), (41, 'en_US', 'Java Engineer'), (43, 'zh_CN', '研发经理'), (44, 'zh_CN', '研发总监');
insert into t_hers_percontact values (1001, '0755-1234', '13800000001', 'zs@corp.cn');
insert into t_hers_empsuprel values (1001, 2001), (1001, 2002), (1001, 2003);

# the field; each enemy's contact script sets its fight
map /field 128 288 0
area 北方原野
actor 灰狼 1 1 64 128 lang.s
actor 水灵蛇 1 2 208 176 she.s
actor 金刚蜂 1 3 32 176 feng.s
chase 灰狼 6
chase 水灵蛇 10
chase 金刚蜂 8
actor 狼王 2 1 128 48 boss.s
actor 训练师 2 1 160 304 tutor.s
trigger 7 22 town.s
trigger 8 22 town.s
trigger 9 22 town.s

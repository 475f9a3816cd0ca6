# the lessons use a medicine, a bait and a ball: one of each, so a bag without them can't stall it
say 训练师 新人，让我来教你战斗的基本方法吧！这些道具先拿去练习。
item 0 1
item 24 1
item 17 1
msg 1500 得到小生命药、诱饵和精灵球各一个。
tutorial jiaoxue.s
battle 1 0

say 训练师 新人，让我来教你战斗的基本方法吧！
tutorial jiaoxue.s
battle 1 0

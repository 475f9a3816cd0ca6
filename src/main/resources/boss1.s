say 狼王 吼！竟敢闯进我的地盘，让你尝尝狼群的厉害！
reward bosswin.s 300 19 200
battle 1 2 8

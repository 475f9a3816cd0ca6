lock 1
say 村长 你终于来了！狼王就盘踞在北方原野的尽头，请你带着宠物去打败它吧！
say >主角 交给我吧！
move 小孩 2 8
scroll 0 -64 4
shake 15
msg 1500 远处传来了狼嚎声……
flash 8 1
scroll 0 64 4
lock 0
task 打败北方原野上的狼王
set 0 1

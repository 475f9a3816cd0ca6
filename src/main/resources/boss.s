if 2 1 boss2.s
if 2 0 boss1.s

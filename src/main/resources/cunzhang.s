# var 2: the wolf king is beaten
if 2 1 end.s
if 2 0 cz1.s

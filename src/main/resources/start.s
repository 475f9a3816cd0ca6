# new game: story, starter pet, first items, then the town (town.s holds the map line, so a
# loaded game reruns town.s and never this)
say 旁白 北方原野上出现了凶猛的狼王，新手村的人们都不敢出门了。
pet 0 3
item 0 5
item 3 3
item 9 1
item 17 5
item 24 3
money 500
task 去找村长谈谈
run town.s

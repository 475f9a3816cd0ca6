# the town (coordinates in map pixels, 16-px tiles)
map /town 96 288 0
area 新手村
music chengzhen.mid
actor 村长 2 1 96 80 cunzhang.s
actor 婆婆 2 1 208 80 popo.s
actor 商人 2 1 208 208 shop.s
actor 小孩 6 1 160 256 xiaohai.s
wander 小孩 16
mark 村长 1
trigger 4 9 pond.s
trigger 5 22 field.s
trigger 6 22 field.s
trigger 7 22 field.s
# var 0: the first visit's scene has run
if 0 0 intro.s

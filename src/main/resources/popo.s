# var 1: she has already given the medicine
if 1 1 popo2.s
if 1 0 popo1.s

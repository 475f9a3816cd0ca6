wild 1 3 2

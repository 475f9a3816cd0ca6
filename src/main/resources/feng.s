wild 1 4 7

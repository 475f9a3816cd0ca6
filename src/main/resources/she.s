wild 2 4 4 6

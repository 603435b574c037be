-- game entry script (placeholder: the game scripts are not part of this build)
print("happy fish 1")

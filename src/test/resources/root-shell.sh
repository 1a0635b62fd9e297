#!/bin/sh
# The device's root shell for the tests: a plain shell that answers id as root and writes each
# command it is given to the file named by its first argument before it runs it.
id() { echo "uid=0(root) gid=0(root)"; }
while read -r line; do
    echo "$line" >> "$1"
    eval "$line"
done

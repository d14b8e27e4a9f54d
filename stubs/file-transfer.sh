#!/bin/sh
# Stand-in for the external file transfer program that FileUtil runs, not the real one:
#   file-transfer.sh get|put LOCAL REMOTE IP PORT
# The folder $FILE_SERVER_DIR (default target/fileserver) stands for the file server: get copies
# REMOTE from it to LOCAL, put copies LOCAL into it as REMOTE. IP and PORT are not used.
set -e
root="${FILE_SERVER_DIR:-target/fileserver}"
case "$1" in
	get) mkdir -p "$(dirname "$2")"; cp "$root/$3" "$2" ;;
	put) mkdir -p "$(dirname "$root/$3")"; cp "$2" "$root/$3" ;;
	*) echo "usage: $0 get|put LOCAL REMOTE IP PORT" >&2; exit 2 ;;
esac

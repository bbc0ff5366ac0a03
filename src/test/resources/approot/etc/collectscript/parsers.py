# Parser scripts of the collector tests.
import json


class MibParser:
    @staticmethod
    def label(text):
        values = json.loads(text)
        return {"ifLabel": "%s/%s" % (values["ifDescr"], values["ifMtu"])}


class TableParser:
    @staticmethod
    def rows(text):
        rows = []
        for line in text.splitlines():
            parts = line.split()
            if len(parts) == 2:
                rows.append({"name": parts[0], "state": parts[1]})
        return rows


class SplitParser:
    @staticmethod
    def card(text):
        parts = text.lstrip("#").split()
        return {"slot": parts[0], "type": parts[1]}


class VlanParser:
    @staticmethod
    def rows(text):
        rows = []
        for line in text.splitlines():
            parts = line.split()
            vlan, ports = parts[0], parts[1].split(",") if len(parts) > 1 else []
            pairs = ", ".join([port + "=" + vlan for port in ports])
            rows.append({"hwVlanIndex": vlan, "hwVlanPorts": "{" + pairs + "}"})
        return rows

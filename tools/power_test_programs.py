#!/usr/bin/env python3
"""Writes the power-test ready-made programs into src/main/assets/data/PowerTest/Program/default/.

list.json names one json/dat pair per program ("fileInfos") and, at the same positions, the
weight range [minWeight, maxWeight) and gender each is for ("specs"), as
PowerTestProgramFileInfoList reads them. Each pair is a PowerTestProgramDataList as the app
saves it: the json holds revision, element count (steps and the rests between them) and the
rest time; the dat holds, big-endian, the flat first step (time, torque) and each power-test
step (time, torque 0, two rpm thresholds as shorts, three added torques, the added-torque
index as a byte).

The loads are placeholders that grow with body weight: a first load of about 0.06 kp/kg
(men) or 0.05 kp/kg (women) at the middle of the range, rounded to 0.5 kp; then two 10 s
power-test steps with 120 s rests, adding 1, 2 or 3 kp by the peak rpm of the step before.
"""
import json, os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets',
                   'data', 'PowerTest', 'Program', 'default')
RANGES = [(30, 50), (50, 70), (70, 90), (90, 110), (110, 140)]
GENDERS = [('male', 'M', 0.06), ('female', 'F', 0.05)]
REST = 120.0
STEPS = [(10.0, 150, 179, 1.0, 2.0, 3.0), (10.0, 130, 149, 1.0, 2.0, 3.0)]
CREATION = 1704067200000  # 2024-01-01 00:00 UTC


def main():
    os.makedirs(OUT, exist_ok=True)
    infos, specs = [], []
    for gender, letter, per_kg in GENDERS:
        for low, high in RANGES:
            name = 'PowerTest_%s%03d' % (letter, low)
            first = round((low + high) / 2 * per_kg * 2) / 2
            dat = struct.pack('>ff', 10.0, first)
            for time, rpm0, rpm1, add0, add1, add2 in STEPS:
                dat += struct.pack('>ffhhfffb', time, 0.0, rpm0, rpm1, add0, add1, add2, 1)
            with open(os.path.join(OUT, name + '_dat'), 'wb') as f:
                f.write(dat)
            with open(os.path.join(OUT, name + '_json'), 'w') as f:
                json.dump({'ProgramDataList': {'revision': 1, 'count': 1 + 2 * len(STEPS), 'Time': REST}}, f)
            infos.append({'name': name, 'label': '%s %d-%dkg' % (gender, low, high), 'creation': CREATION,
                          'jsonFileName': name + '_json', 'datFileName': name + '_dat'})
            specs.append({'minWeight': low, 'maxWeight': high, 'gender': gender})
    with open(os.path.join(OUT, 'list.json'), 'w') as f:
        json.dump({'fileInfos': infos, 'specs': specs}, f, indent=1)


if __name__ == '__main__':
    main()

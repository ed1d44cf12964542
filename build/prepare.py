# Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks
# each AAR's classes into target/classes (test-only AARs into target/test-aar-classes, which
# surefire adds to its class path), then runs aapt once for every R class and the resource apk,
# and writes Robolectric's test_config.properties.
import os, re, subprocess, zipfile

T = os.path.abspath('target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def listed(name):
    path = os.path.join(T, name)
    return [p for p in open(path).read().strip().split(os.pathsep) if p] if os.path.exists(path) else []


def unpack(aar, dest, folder):
    res, package = None, None
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as classes:
                    classes.extractall(dest)
            elif name.startswith('res/') and not name.endswith('/'):
                z.extract(name, folder)
                res = os.path.join(folder, 'res')
        manifest = z.read('AndroidManifest.xml').decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        has_r = 'R.txt' in z.namelist() and z.read('R.txt').strip()
    return res, package if (res or has_r) else None


compile_aars = listed('aars-compile.txt')
test_aars = [a for a in listed('aars-test.txt') if a not in compile_aars]
resources, packages = [], []
for i, aar in enumerate(compile_aars + test_aars):
    dest = os.path.join(T, 'classes' if aar in compile_aars else 'test-aar-classes')
    res, package = unpack(aar, dest, os.path.join(T, 'aar', str(i)))
    if aar in compile_aars:
        resources += [res] if res else []
        packages += [package] if package and package not in packages else []

apk = os.path.join(T, 'resources.ap_')
inputs = [os.path.join(d, f) for d, _, fs in os.walk('src/main/res') for f in fs] + ['src/main/AndroidManifest.xml']
if not os.path.exists(apk) or max(map(os.path.getmtime, inputs)) > os.path.getmtime(apk):
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
               '-I', FRAMEWORK, '-J', os.path.join(T, 'generated-sources', 'r'), '-F', apk, '-S', 'src/main/res']
    for res in resources:
        command += ['-S', res]
    os.makedirs(os.path.join(T, 'generated-sources', 'r'), exist_ok=True)
    subprocess.run(command + ['--extra-packages', ':'.join(packages)], check=True)

config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.gallanix.progressreport256\n'
            % (apk, os.path.abspath('src/main/AndroidManifest.xml')))

// Test stand-ins for the app's outside pieces, in one Node process (none of them is the real service):
//  - firebase.js: replacement for the Firebase realtime database (firebase-server, patched)
//  - api.js:      replacement for the backend REST server, writing into the same data tree
//  - hub.js:      plain stand-in for the hub device on the LAN (HTTPS, self-signed cert in tls/)
// Data files (data/): site-meta.json (GET /sites/.meta, time zones by country), zone.json (a new zone),
// moods.json (a new account's moods), facebook.json (the Facebook users and tokens it accepts),
// nest.json (Nest auth codes and their structures), hub.json (the hub's identity and the devices it finds).
//
// Start:  cd stubs/server && npm ci && node index.js       (stop with SIGTERM or Ctrl-C)
// Env (defaults):
//   HOST=127.0.0.1                 address all three listen on (loopback)
//   FIREBASE_PORT=5055             the app's Firebase URL is http://localhost:5055 (plain ws)
//   FIREBASE_NAME=localhost:PORT   must equal the host:port of that URL
//   FIREBASE_SECRET=stub-secret    signs the custom tokens; also ?auth= for REST on the tree:
//                                  curl 'http://localhost:5055/sites.json?auth=stub-secret' (GET/PUT/PATCH/DELETE)
//   FIREBASE_SEED=                 optional JSON file with the initial tree
//   API_PORT=5056                  backend base URL http://localhost:5056/
//   HUB_PORT=5057, HUB_HOST=HOST   hub at https://127.0.0.1:5057 (trust tls/hub.crt)
//   DATA_DIR=./data                where the data files are read from
//   STUB_VERBOSE=1                 log every backend request
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const {startFirebase} = require('./firebase');
const {createApi} = require('./api');
const {startHub} = require('./hub');

const env = process.env;
const host = env.HOST || '127.0.0.1';
const fbPort = Number(env.FIREBASE_PORT || 5055);
const apiPort = Number(env.API_PORT || 5056);
const hubPort = Number(env.HUB_PORT || 5057);
const hubHost = env.HUB_HOST || host;
const secret = env.FIREBASE_SECRET || 'stub-secret';
const dataDir = env.DATA_DIR || path.join(__dirname, 'data');
const read = (f) => JSON.parse(fs.readFileSync(path.isAbsolute(f) ? f : path.join(dataDir, f), 'utf8'));

async function main() {
  const tree = await startFirebase({port: fbPort, host, name: env.FIREBASE_NAME || `localhost:${fbPort}`, secret,
    data: env.FIREBASE_SEED ? read(path.resolve(env.FIREBASE_SEED)) : null});
  const api = createApi({tree, secret, data: {siteMeta: read('site-meta.json'), zone: read('zone.json'),
    moods: read('moods.json'), facebook: read('facebook.json'), nest: read('nest.json')}});
  const apiServer = http.createServer(api.handle);
  await new Promise((resolve, reject) => { apiServer.once('error', reject); apiServer.listen(apiPort, host, resolve); });
  const hub = await startHub({host: hubHost, port: hubPort, identity: read('hub.json'), backend: api.forHubs, tree});

  console.log(`firebase  ws://${host}:${fbPort} (name ${env.FIREBASE_NAME || `localhost:${fbPort}`}; REST /<path>.json?auth=<secret>)`);
  console.log(`backend   http://${host}:${apiPort}/`);
  console.log(`hub       https://${hubHost}:${hubPort} (cert ${path.join(__dirname, 'tls/hub.crt')})`);
  console.log(`ready pid ${process.pid}`);

  let stopping = false;
  const stop = () => {
    if (stopping) return;
    stopping = true;
    const timer = setTimeout(() => process.exit(0), 3000);
    Promise.all([new Promise((r) => apiServer.close(r)), hub.close(), tree.close()])
      .then(() => { clearTimeout(timer); process.exit(0); }, () => process.exit(0));
    apiServer.closeAllConnections();
  };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}

main().catch((e) => { console.error(e); process.exit(1); });

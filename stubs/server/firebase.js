// Replacement for the unavailable Firebase realtime database (test stand-in).
// firebase-server@1.1.0 (with firebase@7.24.0) plus the three runtime patches of
// ../shared/recipes/firebase-serve.js:
//  1. auth leak: targaryen's Database.as(undefined) keeps the previous auth, so after any
//     authenticated write every signed-out connection was judged as that user; as(x) now sets x||null.
//  2. onDisconnect: 'o'/'om'/'oc' are acked and the queued ops run when the socket closes.
//  3. unauth: handed to the original handler as an 'auth' with a null-identity token.
// On top of that, a small data API for the other stand-ins in this process (get/set/update/remove,
// which keep the served tree and the rules engine's copy in step) and a REST view of the tree on the
// same port: GET/PUT/PATCH/DELETE /<path>.json?auth=<secret>.
'use strict';
const http = require('http');
const debug = require('debug');
const targaryen = require('targaryen');
const jwt = require('jwt-simple');

// --- patch 1: targaryen as() ---
const Database = Object.getPrototypeOf(targaryen.database({rules: {}}, null)).constructor;
Database.prototype.as = function (auth) {
  return new Database({rules: this.rules, data: this.root, auth: auth == null ? null : auth, debug: this.debug});
};

const FirebaseServer = require('firebase-server');

// --- patches 2 and 3: onDisconnect, unauth ---
const origHandle = FirebaseServer.prototype.handleConnection;
FirebaseServer.prototype.handleConnection = function (ws) {
  const server = this;
  const ops = [];          // {kind:'set'|'update', path, data, auth}
  let auth = null;
  let buf = '';
  const send = (msg) => { ws.send('1'); ws.send(JSON.stringify(msg)); };
  const ok = (r) => send({t: 'd', d: {r, b: {s: 'ok', d: {}}}});
  const norm = (p) => String(p || '').replace(/^\/+/, '');
  function ts(v) {
    if (v && typeof v === 'object') {
      if (v['.sv'] === 'timestamp') return server.clock || Date.now();
      const o = Array.isArray(v) ? [] : {};
      for (const k of Object.keys(v)) o[k] = ts(v[k]);
      return o;
    }
    return v;
  }
  ws.on('message', (data) => {
    const str = data.toString();
    if (/^\d+$/.test(str) && buf === '') return;    // frame count / keep-alive
    let m;
    try { m = JSON.parse(buf + str); buf = ''; } catch (e) { buf += str; return; }
    if (!m || m.t !== 'd' || !m.d) return;
    const a = m.d.a, b = m.d.b || {}, r = m.d.r;
    if (a === 'auth' || a === 'gauth') {
      try { const t = server.tokenValidator.decode(b.cred); auth = 'd' in t ? t.d : {uid: t.user_id || t.sub, token: t}; }
      catch (e) { auth = null; }
    } else if (a === 'unauth') {
      auth = null;
    } else if (a === 'o' || a === 'om') {
      ops.push({kind: a === 'o' ? 'set' : 'update', path: norm(b.p), data: b.d, auth});
      ok(r);
    } else if (a === 'oc') {
      const p = norm(b.p);
      for (let i = ops.length - 1; i >= 0; i--) {
        if (p === '' || ops[i].path === p || ops[i].path.startsWith(p + '/')) ops.splice(i, 1);
      }
      ok(r);
    }
  });
  ws.on('close', () => {
    for (const op of ops) {
      const now = server.clock || Date.now();
      const data = ts(op.data);
      const db = server.targaryen.as(op.auth);
      const res = op.kind === 'set' ? db.write(op.path, data, now) : db.update(op.path, data, now);
      if (!res.allowed) { debug('firebase-server')(`onDisconnect ${op.kind} ${op.path} denied`); continue; }
      server.targaryen = res.newDatabase;
      const ref = op.path ? server.baseRef.child(op.path) : server.baseRef;
      if (op.kind === 'set') ref.set(data); else ref.update(data);
    }
  });
  const origOn = ws.on.bind(ws);
  ws.on = (ev, fn) => origOn(ev, ev !== 'message' ? fn : (data) => {
    const str = data.toString();
    if (str.indexOf('"unauth"') >= 0) {
      try {
        const m = JSON.parse(str);
        if (m.t === 'd' && m.d && m.d.a === 'unauth') {
          const cred = jwt.encode({v: 0, iat: Math.floor(Date.now() / 1000), d: null}, server.authSecret || 'x');
          return fn(JSON.stringify({t: 'd', d: {r: m.d.r, a: 'auth', b: {cred}}}));
        }
      } catch (e) { /* multi-frame or not JSON: pass through */ }
    }
    return fn(data);
  });
  return origHandle.call(this, ws);
};

// Who may read and write what, as the app's listeners and its few direct writes need it.
const member = "auth != null && root.child('accounts/' + auth.uid + '/sites/' + $site).exists()";
const RULES = {
  accounts: {$account: {'.read': 'auth != null && auth.uid == $account'}},
  sites: {$site: {
    '.read': member,
    notifications: {'.write': member},
    hubs: {$hub: {bulb_detect_zone_id: {'.write': member}, bulb_detect_on: {'.write': member}}},
    zones: {$zone: {name: {'.write': member + " && root.child('accounts/' + auth.uid + '/sites/' + $site + '/is_admin').val() == true"}}},
  }},
};

const strip = (v) => JSON.parse(JSON.stringify(v === undefined ? null : v));  // drops undefined
const clean = (p) => String(p || '').replace(/^\/+|\/+$/g, '');

/** Starts the database; resolves to {server, get, set, update, remove, ref, close}. */
function startFirebase({port, host, name, secret, data}) {
  let fb;
  const tree = {
    get: (p) => { const v = fb.targaryen.snapshot('/' + clean(p)).val(); return v === undefined ? null : v; },
    set(p, value) {
      p = clean(p); value = strip(value);
      fb.targaryen = fb.targaryen.with({data: fb.targaryen.root.$set(p, value, undefined, Date.now())});
      (p ? fb.baseRef.child(p) : fb.baseRef).set(value);
    },
    update(p, patch) {   // patch keys may be relative paths ("a/b")
      p = clean(p); patch = strip(patch);
      if (!Object.keys(patch).length) return;
      fb.targaryen = fb.targaryen.with({data: fb.targaryen.root.$merge(p, patch, Date.now())});
      (p ? fb.baseRef.child(p) : fb.baseRef).update(patch);
    },
    remove: (p) => tree.set(p, null),
    ref: (p) => (clean(p) ? fb.baseRef.child(clean(p)) : fb.baseRef),
  };
  // REST view of the tree (for tests and curl), secret required
  const srv = http.createServer((req, res) => {
    const u = new URL(req.url, 'http://x');
    const reply = (code, body) => { res.writeHead(code, {'Content-Type': 'application/json'}); res.end(JSON.stringify(body)); };
    if (!u.pathname.endsWith('.json')) return reply(404, {error: 'Not found'});
    if (u.searchParams.get('auth') !== secret) return reply(401, {error: 'Permission denied'});
    const p = decodeURIComponent(u.pathname.slice(0, -5));
    let body = '';
    req.on('data', (c) => { body += c; });
    req.on('end', () => {
      let v = null;
      try { v = body ? JSON.parse(body) : null; } catch (e) { return reply(400, {error: 'Invalid data; couldn\'t parse JSON object'}); }
      if (req.method === 'GET') return reply(200, tree.get(p));
      if (req.method === 'PUT') tree.set(p, v);
      else if (req.method === 'PATCH') tree.update(p, v || {});
      else if (req.method === 'DELETE') tree.remove(p);
      else return reply(405, {error: 'Method not allowed'});
      reply(200, tree.get(p));
    });
  });
  return new Promise((resolve, reject) => {
    srv.once('error', reject);
    srv.listen(port, host, () => {
      fb = new FirebaseServer({server: srv}, name, data || null);
      fb.setRules({rules: RULES});
      fb.setAuthSecret(secret);
      resolve(Object.assign(tree, {server: fb, close: () => fb.close().then(() => new Promise((r) => srv.close(r)))}));
    });
  });
}

/** A legacy Firebase custom token: HS256 JWT {v:0, iat, exp, d:{uid,...}}. */
function customToken(secret, d, ttlSeconds) {
  const iat = Math.floor(Date.now() / 1000);
  return jwt.encode({v: 0, iat, exp: iat + ttlSeconds, d}, secret, 'HS256');
}

module.exports = {startFirebase, customToken};

// Plain stand-in for the hub device on the LAN (test stand-in, not the real firmware).
// HTTPS on loopback with the shipped self-signed certificate tls/hub.crt (localhost, 127.0.0.1, ::1);
// its identity (hub key = MAC, model, versions, the devices it finds) comes from data/hub.json; a bulb's
// product is its numeric product id as the app reads it (100-199 tunable white, below 100 basic).
//   GET /hub/key                             {hub_key}; refused once commissioned (not commissionable)
//   POST /hub                                commission {hub_id, hub_reg_token, offline_token, site_id, timezone},
//                                            "Authorization: Bearer <the site's hub_access_token>"
//   GET /hubs/{hub_id}                       offline ping: Bearer hub access token + Hub-Offline-Token
//   PUT /sites/{s}/zones/{z}/lighting        {brightness, color_temperature}, same headers + account_id
//   PUT /sites/{s}/zones/{z}/lighting_mode   {lighting_mode}
// Like a real hub it reports to the cloud: commissioning and lighting show in the Firebase tree as the
// backend writes them, and while /sites/{s}/hubs/{h}/device_detect_on (or the app's bulb_detect_on) is
// true it "finds" the devices of data/hub.json, written to /sites/{s}/bulbs and /sites/{s}/switches.
'use strict';
const fs = require('fs');
const https = require('https');
const path = require('path');
const {iso, fail, need, serve, router, LIGHTING} = require('./api');

const JOIN_DELAY_MS = 1500;

function startHub({host, port, identity, backend, tree}) {
  let state = null;   // {hub_id, site_id, offline_token, hub_access_token, timezone} once commissioned
  let unwatch = null;
  const log = [];
  const say = (line) => { log.push(`${iso()} ${line}`); if (log.length > 500) log.shift(); };
  const info = {mac_address: identity.hub_key, model: identity.model, build_version: identity.build_version,
    software_version: identity.software_version, ip_address: host};

  function lanAuth(req) {
    if (!state) fail(401, 'unauthorized', 'Hub is not commissioned');
    if (req.headers.authorization !== `Bearer ${state.hub_access_token}` || req.headers['hub-offline-token'] !== state.offline_token) {
      fail(401, 'unauthorized', 'Wrong hub credentials');
    }
  }
  function zone(req, {s, z}) {
    lanAuth(req);
    if (s !== state.site_id || !backend.zoneExists(s, z)) fail(404, 'not_found', 'Zone not found');
    if (!backend.canControl(req.headers.account_id, s, z)) fail(403, 'unauthorized', 'No permission for this zone');
  }

  function join(node) {   // device detection: the devices of the identity file join this hub
    const {site_id: sid, hub_id: hid} = state;
    const at = iso(new Date(Math.ceil(Date.now() / 1000) * 1000));   // not before the app's start mark
    const {bulbs = [], switches = []} = identity.devices || {};
    const up = {};
    for (const d of bulbs) {
      const id = `bulb-${d.mac_address.replace(/[^0-9a-f]/gi, '').toLowerCase()}`;
      const old = tree.get(`sites/${sid}/bulbs/${id}`) || {id, created_at: at, settings: identity.bulb_settings};
      up[`bulbs/${id}`] = Object.assign(old, d, {site_id: sid, hub_id: hid, is_connected: true, last_joined_at: at},
        node.bulb_detect_on && node.bulb_detect_zone_id ? {zone_id: node.bulb_detect_zone_id} : {});
    }
    for (const d of switches) {
      const id = `switch-${d.serial}`;
      const old = tree.get(`sites/${sid}/switches/${id}`) || {id, created_at: at};
      up[`switches/${id}`] = Object.assign(old, {model: d.model, manufacturer: d.manufacturer, hub_id: hid, last_joined_at: at});
    }
    tree.update(`sites/${sid}`, up);
    say(`device detection: ${bulbs.length} bulbs, ${switches.length} switches joined`);
    backend.notify(sid, 'New devices', `${bulbs.length} light(s) and ${switches.length} switch(es) joined the hub`);
  }
  function watch() {   // the hub follows its node in the cloud
    const at = `sites/${state.site_id}/hubs/${state.hub_id}`;
    let detecting = false, timer = null;
    const fn = tree.ref(at).on('value', (snap) => {
      const node = snap.val() || {};
      const on = node.device_detect_on === true || node.bulb_detect_on === true;
      if (on && !detecting) timer = setTimeout(() => { timer = null; if (state) join(tree.get(at) || {}); }, JOIN_DELAY_MS);
      if (!on) clearTimeout(timer);
      detecting = on;
    });
    return () => { tree.ref(at).off('value', fn); clearTimeout(timer); };
  }

  const r = router();
  r.add('GET', '/hub/key', () => (state ? fail(403, 'unauthorized', 'Hub is already commissioned') : {hub_key: identity.hub_key}));
  r.add('POST', '/hub', (req, body) => {
    if (state) fail(403, 'unauthorized', 'Hub is already commissioned');
    ['hub_id', 'hub_reg_token', 'offline_token', 'site_id'].forEach((k) => need(typeof body[k] === 'string' && body[k], `${k} is required`));
    state = Object.assign(backend.commission({bearer: req.headers.authorization, body, info}), {timezone: body.timezone});
    unwatch = watch();
    say(`commissioned as ${state.hub_id} in site ${state.site_id}`);
  });
  r.add('GET', '/hubs/:hub', (req, body, p) => {
    lanAuth(req);
    return p.hub === state.hub_id ? {id: state.hub_id, site_id: state.site_id} : fail(404, 'not_found', 'Unknown hub id');
  });
  r.add('PUT', '/sites/:s/zones/:z/lighting', (req, body, p) => {
    zone(req, p);
    const v = {};
    for (const [k, lo, hi] of [['brightness', 0, 2000], ['color_temperature', 1000, 6500]]) {
      if (body[k] == null) continue;
      need(Number.isInteger(body[k]) && body[k] >= lo && body[k] <= hi, `Invalid value for ${k}`);
      v[k] = body[k];
    }
    need(Object.keys(v).length, 'brightness or color_temperature is required');
    if ('brightness' in v) v.is_on = v.brightness > 0;
    backend.applyLighting(p.s, p.z, v);
  });
  r.add('PUT', '/sites/:s/zones/:z/lighting_mode', (req, body, p) => {
    zone(req, p);
    need(LIGHTING.includes(body.lighting_mode), 'Invalid value for lighting_mode');
    backend.applyLighting(p.s, p.z, {lighting_mode: body.lighting_mode});
  });

  const server = https.createServer({
    key: fs.readFileSync(path.join(__dirname, 'tls/hub.key')),
    cert: fs.readFileSync(path.join(__dirname, 'tls/hub.crt')),
  }, serve(say, (req, body, url) => {
    const [fn, params] = r.find(req.method, url.pathname);
    return fn(req, body, params);
  }));

  const hub = {
    hubId: () => state && state.hub_id,
    siteId: () => state && state.site_id,
    logs: () => log.slice(),
    decommission(hid) {   // the backend deleted this hub (or its site): back to factory state
      if (!state || state.hub_id !== hid) return;
      unwatch();
      say(`decommissioned from site ${state.site_id}`);
      state = null;
    },
    strobe: (bulbIds, count, on) => say(`strobe ${count}x ${on ? 'on' : 'off'}: ${bulbIds.join(',')}`),
    close: () => new Promise((res) => { if (state) unwatch(); server.close(res); }),
  };
  backend.attach(hub);
  return new Promise((resolve, reject) => {
    server.once('error', reject);
    server.listen(port, host, () => resolve(hub));
  });
}

module.exports = {startHub};

// Replacement for the unavailable backend REST server (test stand-in).
// Serves every endpoint the app's Retrofit interfaces call, doing the work from the request: accounts
// with passwords, Bearer access tokens it issued, legacy Firebase custom tokens; every change goes to
// the Firebase tree the app listens to, with the JSON field names its models read. Errors come as
// {"error": {"code", "message"}} (ApiError's shape). Secrets the app never reads from Firebase
// (passwords, access tokens, hub access tokens, Nest sign-ins) stay in memory.
'use strict';
const crypto = require('crypto');
const {customToken} = require('./firebase');

const TOKEN_TTL = 30 * 24 * 3600;   // seconds
const DAYS = ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday'];
const LIGHTING = ['Auto', 'Manual', 'Sleep', 'Schedule', 'Alarm'];

class HttpError extends Error {
  constructor(status, code, message) { super(message); this.status = status; this.code = code; }
}
const fail = (status, code, message) => { throw new HttpError(status, code, message); };
const need = (ok, message) => ok || fail(400, 'validation', message);   // "validation" reads as invalid_request
const deny = (message) => fail(403, 'unauthorized', message);
const one = (coll, id, what) => (coll && coll[id]) || fail(404, 'not_found', `${what} not found`);

const iso = (d = new Date()) => d.toISOString().replace(/\.\d{3}Z$/, 'Z');
const rand = (n = 24) => crypto.randomBytes(n).toString('hex');
const newId = (prefix) => `${prefix}-${Date.now().toString(36)}${rand(3)}`;
const arr = (v) => (Array.isArray(v) ? v : v && typeof v === 'object' ? Object.values(v) : []);
const keys = (v) => (v && typeof v === 'object' ? Object.keys(v) : []);
const vals = (v) => Object.values(v || {});
const hash = (password, salt) => crypto.scryptSync(String(password), salt, 32).toString('hex');
const isEmail = (v) => typeof v === 'string' && /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(v);
const localTime = (tz) => {   // "yyyy-MM-ddTHH:mm:ss" in the site's time zone
  try { return new Date().toLocaleString('sv-SE', {timeZone: tz}).replace(' ', 'T'); } catch (e) { return iso().slice(0, -1); }
};

// Body fields by name: 'str' | 'bool' | 'ids' | 'times' | 'days' | [min, max] (integer) | [values] (enum)
const TYPES = {};
const type = (t, names) => names.split(' ').forEach((n) => { TYPES[n] = t; });
type('str', 'name start_time end_time time zone_id site_name country postal_code site_type zone_type time_zone email ' +
  'structure_id thermostat_id first_name last_name');
type('bool', 'is_on auto_dim_on is_commercial house_sitting_on return_to_auto_on nightlight_mode_on auto_color_shift_on ' +
  'auto_brightness_shift_on motion_bcast_on ignore_local_motion is_motion_enabled device_detect_on on');
type('ids', 'bulb_ids device_ids zone_ids');
type([0, 2000], 'brightness max_brightness min_brightness idle_brightness idle_min_brightness nightlight_brightness');
type([1000, 6500], 'color_temperature nightlight_color');
type([0, 50000], 'min_als max_als');
type([1, 1000], 'motion_fall motion_rise');
type([0, 86400], 'motion_timeout duration return_to_auto_timeout nightlight_timeout');
type([0, 100], 'rf_motion_sensitivity strobe_count');
type(['Off', 'Auto', 'On'], 'respond_to_motion');
type(['Cool', 'Normal', 'Warm'], 'temp_setting');
type(LIGHTING, 'lighting_mode');
type(['Home', 'Away'], 'mode');
type(['User', 'Admin'], 'access_level');
type(['unassigned', 'selected'], 'description');
type('times', 'wakeup_times');
type('days', 'repeats_every');
/** The named fields present (non-null) in body, each checked against its type. */
function pick(body, names) {
  const out = {};
  for (const k of names.split(' ')) {
    const v = body[k], t = TYPES[k];
    if (v === undefined || v === null) continue;
    const ok = t === 'str' ? typeof v === 'string' : t === 'bool' ? typeof v === 'boolean'
      : t === 'ids' ? Array.isArray(v) && v.every((x) => typeof x === 'string')
        : t === 'times' || t === 'days' ? typeof v === 'object' && keys(v).every((d) => DAYS.includes(d))
          && vals(v).every((x) => typeof x === (t === 'times' ? 'string' : 'boolean'))
          : typeof t[0] === 'number' ? Number.isInteger(v) && v >= t[0] && v <= t[1] : t.includes(v);
    need(ok, `Invalid value for ${k}`);
    out[k] = v;
  }
  return out;
}
const ZONE_FIELDS = 'name return_to_auto_on return_to_auto_timeout respond_to_motion auto_dim_on temp_setting ' +
  'nightlight_brightness nightlight_color nightlight_mode_on nightlight_timeout wakeup_times lighting_mode ' +
  'auto_color_shift_on auto_brightness_shift_on';
const LIGHT_FIELDS = 'color_temperature brightness motion_fall motion_rise motion_timeout min_brightness max_brightness ' +
  'auto_dim_on is_on idle_brightness idle_min_brightness min_als max_als duration';
const IN_SETTINGS = ['color_temperature', 'max_brightness', 'brightness', 'auto_dim_on', 'is_on', 'duration',
  'idle_brightness', 'idle_min_brightness', 'min_als', 'max_als'];       // Light2.LightSettings keys
const TOP_LEVEL = ['color_temperature', 'brightness', 'max_brightness', 'min_brightness', 'motion_fall', 'motion_rise',
  'motion_timeout', 'lighting_mode'];                                    // Light2's flat keys among them
const BULB_FIELDS = LIGHT_FIELDS.replace(' is_on', '') + ' motion_bcast_on ignore_local_motion rf_motion_sensitivity';
const SCHEDULE_FIELDS = 'name start_time end_time is_on auto_dim_on color_temperature max_brightness min_brightness ' +
  'respond_to_motion zone_id repeats_every nightlight_mode_on';
const ALARM_FIELDS = 'name time brightness color_temperature is_on duration repeats_every';

/** JSON HTTP handler around fn(req, body, url): 200 with its result, 204 without, errors in ApiError's shape. */
const serve = (log, fn) => (req, res) => {
  let raw = '';
  req.on('data', (c) => { raw += c; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://x');
    let status = 204, out;
    try {
      let body;
      try { body = raw ? JSON.parse(raw) : {}; } catch (e) { need(false, 'Body is not JSON'); }
      out = fn(req, body || {}, url);
      if (out !== undefined) status = 200;
    } catch (e) {
      if (!(e instanceof HttpError)) console.error(e);
      status = e.status || 500;
      out = {error: {code: e.code || 'unknown_error', message: e.message}};
    }
    log(`${req.method} ${url.pathname} -> ${status}`);
    res.writeHead(status, status === 204 ? {} : {'Content-Type': 'application/json; charset=utf-8'});
    res.end(status === 204 ? undefined : JSON.stringify(out));
  });
};
/** Route table: add('GET', '/a/:b', fn); find(method, path) -> [fn, params], or 404 / 405 (feature_unsupported). */
function router() {
  const routes = [];
  return {
    add: (method, pattern, fn) => routes.push({method, parts: pattern.split('/').filter(Boolean), fn}),
    find(method, pathname) {
      const segs = pathname.split('/').filter(Boolean).map(decodeURIComponent);
      let other = false;
      for (const r of routes) {
        const params = {};
        if (r.parts.length !== segs.length
          || !r.parts.every((p, i) => (p[0] === ':' ? (params[p.slice(1)] = segs[i], true) : p === segs[i]))) continue;
        if (r.method === method) return [r.fn, params];
        other = true;
      }
      return fail(other ? 405 : 404, other ? 'feature_unsupported' : 'not_found', `${method} ${pathname}`);
    },
  };
}

function createApi({tree, secret, data}) {
  const accounts = new Map();   // id -> {id, email, first_name, last_name, salt, hash, facebook_id, devices}
  const tokens = new Map();     // access token -> {account_id, exp}
  const hubAccess = new Map();  // site id -> hub access token (the LAN hubs' bearer for that site)
  const hubRegs = new Map();    // hub id -> {id, site_id, mac_address, hub_reg_token}
  const nestLogins = new Map(); // site id -> Nest account of data/nest.json
  const outbox = [];            // password reset mails
  const uploads = [];           // hub logs uploaded
  const lanHubs = [];           // hub stand-ins in this process

  // ---- accounts and sessions ----
  const byEmail = (email) => [...accounts.values()].find((a) => a.email.toLowerCase() === String(email).toLowerCase());
  const byFacebook = (id) => [...accounts.values()].find((a) => a.facebook_id === id);
  function session(acc) {
    const token = rand();
    const exp = Date.now() + TOKEN_TTL * 1000;
    tokens.set(token, {account_id: acc.id, exp});
    return {account_id: acc.id, access_token: token, token_expiration: iso(new Date(exp)),
      firebase_token: customToken(secret, {uid: acc.id}, TOKEN_TTL)};
  }
  function createAccount(fields, password) {
    if (byEmail(fields.email)) fail(409, 'email_in_use', 'An account with this email already exists');
    const acc = Object.assign({id: newId('acct'), devices: [], salt: rand(8), created_at: iso()}, fields);
    if (password) acc.hash = hash(password, acc.salt);
    accounts.set(acc.id, acc);
    tree.set(`accounts/${acc.id}`, {moods: data.moods});
    for (const [sid, site] of Object.entries(tree.get('sites') || {})) {   // invitations sent before it existed
      for (const p of vals(site.permissions)) {
        if (!p.account_id && p.email.toLowerCase() === acc.email.toLowerCase()) {
          tree.set(`sites/${sid}/permissions/${p.id}/account_id`, acc.id);
          grant(sid, Object.assign(p, {account_id: acc.id}));
        }
      }
    }
    return acc;
  }
  function authed(ctx) {
    const m = /^Bearer (.+)$/.exec(ctx.req.headers.authorization || '');
    const t = m && tokens.get(m[1]);
    const acc = t && accounts.get(t.account_id);
    if (!acc) fail(401, 'token_invalid', 'Missing or unknown access token');
    if (t.exp < Date.now()) fail(401, 'expired_token', 'Access token has expired');
    ctx.token = m[1];
    return acc;
  }
  function self(ctx) {
    const acc = authed(ctx);
    return ctx.params.account === acc.id ? acc : deny('Not your account');
  }
  function facebookUser(body) {
    const u = (data.facebook.users || {})[body.user_id];
    return u && body.access_token && u.access_token === body.access_token ? u : fail(401, 'unauthorized', 'Facebook sign-in failed');
  }
  const password = (v) => need(typeof v === 'string' && v.length >= 6, 'Password must have at least 6 characters') && v;

  // ---- sites, permissions ----
  function siteOf(ctx, admin) {
    const acc = authed(ctx);
    const sid = ctx.params.site;
    const site = one(tree.get('sites'), sid, 'Site');
    const perm = tree.get(`accounts/${acc.id}/sites/${sid}`);
    if (!perm || (admin && !perm.is_admin)) deny('No permission for this site');
    return {acc, sid, site, perm};
  }
  const canZone = (perm, zid) => !!perm && (perm.is_admin === true || (!!zid && keys(perm.zone_ids).includes(zid)));
  function zoneOf(ctx, zid) {
    const s = siteOf(ctx);
    zid = zid || ctx.params.zone;
    const zone = one(s.site.zones, zid, 'Zone');
    return canZone(s.perm, zid) ? Object.assign(s, {zid, zone}) : deny('No permission for this zone');
  }
  function siteOut(sid) {
    const s = tree.get(`sites/${sid}`);
    const out = {hub_ids: arr(s.hub_ids), hub_access_token: hubAccess.get(sid)};
    for (const k of 'id site_id is_commercial site_type house_sitting_on name postal_code mode time_zone offline_token country'.split(' ')) out[k] = s[k];
    return out;
  }
  function grant(sid, p) {   // the account's copy of its permission, read by the app at /accounts/{a}/sites/{s}
    if (!p.account_id) return;
    const at = `accounts/${p.account_id}/sites/${sid}`;
    const admin = p.access_level === 'Admin';
    tree.set(at, {is_admin: admin, motion_alerts_on: (tree.get(at) || {}).motion_alerts_on === true,
      zone_ids: admin ? null : Object.fromEntries(arr(p.zone_ids).map((z) => [z, z]))});
  }
  const userOut = (p) => Object.assign({}, p, {zone_ids: arr(p.zone_ids)});
  const zonesOf = (site, ids) => ids.map((z) => one(site.zones, z, 'Zone') && z);
  const bulbsOf = (site, ids) => ids.map((b) => one(site.bulbs, b, 'Bulb') && b);
  function lastAdmin(site, p, staysAdmin) {
    const admins = vals(site.permissions).filter((x) => x.access_level === 'Admin');
    if (p.access_level === 'Admin' && !staysAdmin && admins.length === 1) fail(409, 'last_admin', 'A site needs at least one admin');
  }
  function revoke(sid, p) {
    tree.remove(`sites/${sid}/permissions/${p.id}`);
    if (p.account_id) tree.remove(`accounts/${p.account_id}/sites/${sid}`);
  }
  function deleteSite(sid) {
    const site = tree.get(`sites/${sid}`) || {};
    for (const p of vals(site.permissions)) if (p.account_id) tree.remove(`accounts/${p.account_id}/sites/${sid}`);
    keys(site.hubs).forEach(forgetHub);
    tree.remove(`sites/${sid}`);
    hubAccess.delete(sid);
    nestLogins.delete(sid);
  }
  function addPermission(sid, entry, level) {
    need(entry && isEmail(entry.email), 'A valid email is required');
    const site = tree.get(`sites/${sid}`);
    const zoneIds = level === 'User' ? zonesOf(site, pick(entry, 'zone_ids').zone_ids || []) : [];
    const acc = byEmail(entry.email);
    const old = vals(site.permissions).find((x) => x.email.toLowerCase() === entry.email.toLowerCase());
    if (old) lastAdmin(site, old, level === 'Admin');
    const p = Object.assign(old || {id: newId('perm'), created_at: iso()},
      {email: entry.email, account_id: acc ? acc.id : null, access_level: level, zone_ids: zoneIds});
    tree.set(`sites/${sid}/permissions/${p.id}`, p);
    grant(sid, p);
    notify(sid, 'New user', `${p.email} now has ${level.toLowerCase()} access`);
    return p;
  }
  function notify(sid, title, message) {
    tree.set(`sites/${sid}/notifications/${newId('n')}`, {title, message, is_read: false, created_at: iso()});
  }
  function forgetHub(hid) {
    hubRegs.delete(hid);
    for (const h of lanHubs) h.decommission(hid);
  }

  // ---- zones and devices ----
  function deleteZone(sid, site, zid) {
    const up = {[`zones/${zid}`]: null, [`occupancy/${zid}`]: null};
    const each = (kind, fn) => Object.entries(site[kind] || {}).forEach(([id, x]) => fn(`${kind}/${id}`, x));
    each('bulbs', (at, b) => { if (b.zone_id === zid) up[`${at}/zone_id`] = null; });
    each('fixtures', (at, f) => { if (f.zone_id === zid) up[`${at}/zone_id`] = null; });
    each('switches', (at, w) => { if (arr(w.zone_ids).includes(zid)) up[`${at}/zone_ids`] = arr(w.zone_ids).filter((z) => z !== zid); });
    each('schedules', (at, s) => { if (s.zone_id === zid) up[at] = null; });
    each('alarms', (at, a) => { if (keys(a.zone_ids).includes(zid)) up[keys(a.zone_ids).length > 1 ? `${at}/zone_ids/${zid}` : at] = null; });
    tree.update(`sites/${sid}`, up);
    for (const p of vals(site.permissions)) {
      if (!arr(p.zone_ids).includes(zid)) continue;
      p.zone_ids = arr(p.zone_ids).filter((z) => z !== zid);
      tree.set(`sites/${sid}/permissions/${p.id}/zone_ids`, p.zone_ids);
      grant(sid, p);
    }
  }
  function applyLighting(sid, zid, v) {   // zone settings endpoint and the LAN hubs; a level set by hand is Manual
    const up = 'brightness' in v || 'color_temperature' in v ? {lighting_mode: 'Manual'} : {};
    for (const k of keys(v)) {
      if (IN_SETTINGS.includes(k)) up[`settings/${k}`] = v[k];
      if (TOP_LEVEL.includes(k)) up[k] = v[k];
    }
    tree.update(`sites/${sid}/zones/${zid}`, up);
  }
  const fixtureOut = (f) => Object.assign({}, f, {device_ids: arr(f.device_ids)});
  function linkBulbs(sid, site, fid, oldIds, newIds, zid) {
    const up = {};
    for (const b of oldIds) if (!newIds.includes(b) && site.bulbs[b]) up[`bulbs/${b}/fixture_id`] = null;
    for (const b of newIds) { up[`bulbs/${b}/fixture_id`] = fid; if (zid !== undefined) up[`bulbs/${b}/zone_id`] = zid; }
    tree.update(`sites/${sid}`, up);
  }
  function eventZones(ctx) {   // zone_ids as a list, a {id: true} map or one zone_id; each must be the caller's
    const {zone_ids: z, zone_id: one1} = ctx.body;
    const ids = Array.isArray(z) ? z : z && typeof z === 'object' ? keys(z) : one1 ? [one1] : null;
    if (ids) ids.forEach((id) => need(typeof id === 'string', 'Invalid value for zone_ids') && zoneOf(ctx, id));
    return ids;
  }

  // ---- routes ----
  const r = router();
  const route = r.add;

  route('POST', '/register', ({body}) => {
    need(isEmail(body.email), 'A valid email is required');
    const f = pick(body, 'first_name last_name');
    return session(createAccount({email: body.email, first_name: f.first_name, last_name: f.last_name}, password(body.password)));
  });
  route('POST', '/login', ({body}) => {
    const acc = byEmail(body.email || '');
    if (!acc || !acc.hash || hash(body.password, acc.salt) !== acc.hash) fail(400, 'invalid_request', 'Invalid email or password');
    return session(acc);
  });
  route('POST', '/login/facebook', ({body}) => {   // invalid_request makes the app register instead
    facebookUser(body);
    return session(byFacebook(body.user_id) || fail(400, 'invalid_request', 'No account for this Facebook user'));
  });
  route('POST', '/register/facebook', ({body}) => {
    const u = facebookUser(body);   // an email that has an account already: email_in_use
    return session(byFacebook(body.user_id)
      || createAccount({email: u.email, first_name: u.first_name, last_name: u.last_name, facebook_id: body.user_id}));
  });
  route('DELETE', '/login', (ctx) => { authed(ctx); tokens.delete(ctx.token); });
  route('POST', '/login/password/reset', ({body}) => {
    need(isEmail(body.email), 'A valid email is required');
    const acc = byEmail(body.email);
    if (!acc) return;   // nothing is said about unknown addresses
    if (!acc.hash) deny('This account logs in with Facebook');
    const mail = {to: acc.email, reset_token: rand(16), at: iso()};   // the mail the real service would send
    outbox.push(mail);
    console.log(`[api] password reset mail to ${mail.to}: token ${mail.reset_token}`);
  });
  route('GET', '/accounts/:account/email', (ctx) => ({email: self(ctx).email}));
  route('POST', '/accounts/:account/email', (ctx) => {
    const acc = self(ctx);
    const email = ctx.body.new_email;
    need(isEmail(email), 'A valid email is required');
    if ((byEmail(email) || acc) !== acc) fail(409, 'email_in_use', 'An account with this email already exists');
    acc.email = email;
    for (const sid of keys(tree.get(`accounts/${acc.id}/sites`))) {
      for (const p of vals(tree.get(`sites/${sid}/permissions`))) {
        if (p.account_id === acc.id) tree.set(`sites/${sid}/permissions/${p.id}/email`, email);
      }
    }
  });
  route('PUT', '/accounts/:account/password', (ctx) => {
    const acc = self(ctx);
    need(!acc.hash || hash(ctx.body.old_password, acc.salt) === acc.hash, 'The old password is wrong');
    acc.hash = hash(password(ctx.body.new_password), acc.salt);
  });
  route('DELETE', '/accounts/:account', (ctx) => {
    const acc = self(ctx);
    const plan = [];   // checked for every site first, then carried out
    for (const sid of keys(tree.get(`accounts/${acc.id}/sites`))) {
      const site = tree.get(`sites/${sid}`);
      const perms = vals(site && site.permissions);
      const mine = perms.find((p) => p.account_id === acc.id);
      if (perms.length === 1) plan.push(() => deleteSite(sid));
      else if (mine) { lastAdmin(site, mine, false); plan.push(() => revoke(sid, mine)); }
    }
    plan.forEach((f) => f());
    ['accounts', 'devices'].forEach((k) => tree.remove(`${k}/${acc.id}`));
    accounts.delete(acc.id);
    for (const [t, v] of tokens) if (v.account_id === acc.id) tokens.delete(t);
  });
  route('POST', '/accounts/:account/devices/android', (ctx) => {
    const acc = self(ctx);
    const id = ctx.body.registration_id;
    need(typeof id === 'string' && id, 'registration_id is required');
    if (!acc.devices.includes(id)) acc.devices.push(id);
    tree.set(`devices/${acc.id}/android`, acc.devices);   // where the push service finds the account's phones
  });
  route('DELETE', '/accounts/:account/permissions', (ctx) => {   // leave a site
    const acc = self(ctx);
    const sid = ctx.query.get('site_id');
    const site = sid && tree.get(`sites/${sid}`);
    const mine = one(site && {p: vals(site.permissions).find((p) => p.account_id === acc.id)}, 'p', 'Permission');
    lastAdmin(site, mine, false);
    revoke(sid, mine);
  });

  route('GET', '/sites', (ctx) => ({sites: keys(tree.get(`accounts/${authed(ctx).id}/sites`)).filter((s) => tree.get(`sites/${s}`)).map(siteOut)}));
  route('GET', '/sites/.meta', (ctx) => authed(ctx) && {site_config: data.siteMeta.site_config});
  route('POST', '/sites', (ctx) => {
    const acc = authed(ctx);
    const b = pick(ctx.body, 'site_name country postal_code is_commercial site_type');
    need(b.site_name && b.country && b.postal_code, 'site_name, country and postal_code are required');
    const commercial = b.is_commercial === true;
    const options = data.siteMeta.site_config[commercial ? 'commercial' : 'residential'] || {};
    const siteType = b.site_type === undefined ? keys(options)[0] : b.site_type;
    need(options[siteType], `Unknown site type ${b.site_type}`);
    const sid = newId('site');
    hubAccess.set(sid, rand());
    tree.set(`sites/${sid}`, {id: sid, site_id: sid, name: b.site_name, country: b.country, postal_code: b.postal_code,
      is_commercial: commercial, site_type: siteType, mode: 'Home', house_sitting_on: false, created_at: iso(),
      time_zone: (data.siteMeta.time_zones || {})[b.country] || 'UTC', offline_token: rand()});
    const p = {id: newId('perm'), email: acc.email, account_id: acc.id, access_level: 'Admin', created_at: iso()};
    tree.set(`sites/${sid}/permissions/${p.id}`, p);
    grant(sid, p);
    return siteOut(sid);
  });
  route('PUT', '/sites/:site', (ctx) => {
    const {sid} = siteOf(ctx, true);
    const b = pick(ctx.body, 'house_sitting_on name postal_code mode time_zone country');
    need(b.name !== '', 'name cannot be empty');
    tree.update(`sites/${sid}`, b);
    return siteOut(sid);
  });
  route('DELETE', '/sites/:site', (ctx) => { deleteSite(siteOf(ctx, true).sid); });
  for (const [method, on] of [['POST', true], ['DELETE', false]]) {
    route(method, '/sites/:site/motion-alerts', (ctx) => {
      const {acc, sid} = siteOf(ctx);
      tree.set(`accounts/${acc.id}/sites/${sid}/motion_alerts_on`, on);
    });
  }
  route('GET', '/sites/:site/occupancy', (ctx) => {   // kept per zone at /sites/{s}/occupancy/{z}
    const {site, perm} = siteOf(ctx);
    const out = {};
    for (const zid of keys(site.zones).filter((z) => canZone(perm, z))) {
      const o = (site.occupancy || {})[zid] || {};
      out[zid] = {is_occupied: o.is_occupied === true, changed_at: o.changed_at || site.zones[zid].created_at};
    }
    return out;
  });

  route('POST', '/sites/:site/zones', (ctx) => {
    const {sid} = siteOf(ctx, true);
    const b = pick(ctx.body, 'name zone_type');
    need(b.name && b.zone_type, 'name and zone_type are required');
    const zone = Object.assign(JSON.parse(JSON.stringify(data.zone)),
      {id: newId('zone'), site_id: sid, name: b.name, type: b.zone_type, created_at: iso()});
    tree.update(`sites/${sid}`, {[`zones/${zone.id}`]: zone, [`occupancy/${zone.id}`]: {is_occupied: false, changed_at: iso()}});
    return zone;
  });
  route('PUT', '/sites/:site/zones/:zone', (ctx) => {
    const {sid, zid, zone} = zoneOf(ctx);
    const b = pick(ctx.body, ZONE_FIELDS);
    need(b.name !== '', 'name cannot be empty');
    if (b.wakeup_times) b.wakeup_times = Object.assign({}, zone.wakeup_times, b.wakeup_times);
    tree.update(`sites/${sid}/zones/${zid}`, b);
    return tree.get(`sites/${sid}/zones/${zid}`);
  });
  route('PUT', '/sites/:site/zones/:zone/settings', (ctx) => {
    const {sid, zid} = zoneOf(ctx);
    applyLighting(sid, zid, pick(ctx.body, LIGHT_FIELDS));
  });
  route('DELETE', '/sites/:site/zones/:zone', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    one(site.zones, ctx.params.zone, 'Zone');
    deleteZone(sid, site, ctx.params.zone);
  });

  route('PUT', '/sites/:site/bulbs/:bulb/settings', (ctx) => {
    const {sid, site, perm} = siteOf(ctx);
    const bulb = one(site.bulbs, ctx.params.bulb, 'Bulb');
    if (!canZone(perm, bulb.zone_id)) deny('No permission for this bulb');
    need(ctx.body.settings && typeof ctx.body.settings === 'object', 'settings is required');
    tree.update(`sites/${sid}/bulbs/${bulb.id}/settings`, pick(ctx.body.settings, BULB_FIELDS));
    return tree.get(`sites/${sid}/bulbs/${bulb.id}`);
  });
  route('DELETE', '/sites/:site/bulbs', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const ids = bulbsOf(site, (ctx.query.get('bulb_id') || '').split(',').filter(Boolean));
    need(ids.length, 'bulb_id is required');
    const up = {};
    for (const b of ids) up[`bulbs/${b}`] = null;
    for (const [fid, f] of Object.entries(site.fixtures || {})) {   // fixtures lose them (and go when empty)
      const left = arr(f.device_ids).filter((d) => !ids.includes(d));
      if (left.length < arr(f.device_ids).length) up[`fixtures/${fid}` + (left.length ? '/device_ids' : '')] = left.length ? left : null;
    }
    tree.update(`sites/${sid}`, up);
  });
  route('POST', '/sites/:site/bulbs/batch-assign', (ctx) => {   // zone_id "" unassigns
    const {sid, site} = siteOf(ctx, true);
    const b = pick(ctx.body, 'bulb_ids zone_id');
    const ids = bulbsOf(site, b.bulb_ids || []);
    need(ids.length, 'bulb_ids is required');
    if (b.zone_id) zonesOf(site, [b.zone_id]);
    tree.update(`sites/${sid}`, Object.fromEntries(ids.map((id) => [`bulbs/${id}/zone_id`, b.zone_id || null])));
  });

  route('POST', '/sites/:site/fixtures', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const b = pick(ctx.body, 'device_ids is_motion_enabled zone_id');
    const ids = bulbsOf(site, b.device_ids || []);
    need(ids.length, 'device_ids is required');
    if (b.zone_id) zonesOf(site, [b.zone_id]);
    const f = {id: newId('fixture'), site_id: sid, zone_id: b.zone_id || null, device_ids: ids, enabled_device_id: ids[0],
      ignore_local_motion: b.is_motion_enabled === false, created_at: iso()};
    tree.set(`sites/${sid}/fixtures/${f.id}`, f);
    linkBulbs(sid, site, f.id, [], ids, f.zone_id);
    return fixtureOut(f);
  });
  route('PUT', '/sites/:site/fixtures/:fixture', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const f = one(site.fixtures, ctx.params.fixture, 'Fixture');
    const b = pick(ctx.body, 'zone_id ignore_local_motion device_ids');
    if (b.zone_id) zonesOf(site, [b.zone_id]);
    if (b.zone_id === '') b.zone_id = null;
    if (b.device_ids) {
      need(bulbsOf(site, b.device_ids).length, 'device_ids cannot be empty');
      b.enabled_device_id = b.device_ids.includes(f.enabled_device_id) ? f.enabled_device_id : b.device_ids[0];
    }
    tree.update(`sites/${sid}/fixtures/${f.id}`, b);
    const now = tree.get(`sites/${sid}/fixtures/${f.id}`);
    linkBulbs(sid, site, f.id, arr(f.device_ids), arr(now.device_ids), 'zone_id' in b ? now.zone_id || null : undefined);
    return fixtureOut(now);
  });
  route('DELETE', '/sites/:site/fixtures/:fixture', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const f = one(site.fixtures, ctx.params.fixture, 'Fixture');
    linkBulbs(sid, site, f.id, arr(f.device_ids), []);
    tree.remove(`sites/${sid}/fixtures/${f.id}`);
  });

  route('PUT', '/sites/:site/switches/:switch', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const w = one(site.switches, ctx.params.switch, 'Switch');
    tree.set(`sites/${sid}/switches/${w.id}/zone_ids`, zonesOf(site, pick(ctx.body, 'zone_ids').zone_ids || []));
    const now = tree.get(`sites/${sid}/switches/${w.id}`);
    return Object.assign(now, {zone_ids: arr(now.zone_ids)});
  });
  route('DELETE', '/sites/:site/switches/:switch', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    // the app binds the id as ?switch_id= and leaves "{switch_id}" in the path
    const id = /^(\{|%7B)switch_id/i.test(ctx.params.switch) ? ctx.query.get('switch_id') : ctx.params.switch;
    one(site.switches, id, 'Switch');
    tree.remove(`sites/${sid}/switches/${id}`);
  });

  route('POST', '/sites/:site/hubs', (ctx) => {   // registration; the hub itself confirms it (POST /hub on the hub)
    const {sid} = siteOf(ctx, true);
    const mac = ctx.body.mac_address;
    need(typeof mac === 'string' && mac, 'mac_address is required');
    const reg = [...hubRegs.values()].find((x) => x.mac_address === mac && x.site_id === sid)
      || {id: newId('hub'), site_id: sid, mac_address: mac};
    reg.hub_reg_token = rand(16);
    hubRegs.set(reg.id, reg);
    return {id: reg.id, hub_reg_token: reg.hub_reg_token};
  });
  route('PUT', '/sites/:site/hubs/:hub', (ctx) => {   // device detection on/off; the hub watches this flag
    const {sid, site} = siteOf(ctx, true);
    one(site.hubs, ctx.params.hub, 'Hub');
    const b = pick(ctx.body, 'device_detect_on');
    need('device_detect_on' in b, 'device_detect_on is required');
    tree.set(`sites/${sid}/hubs/${ctx.params.hub}/device_detect_on`, b.device_detect_on);
  });
  route('DELETE', '/sites/:site/hubs/:hub', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const hid = ctx.params.hub;
    one(site.hubs, hid, 'Hub');
    const up = {[`hubs/${hid}`]: null, hub_ids: arr(site.hub_ids).filter((h) => h !== hid)};
    for (const [id, b] of Object.entries(site.bulbs || {})) if (b.hub_id === hid) up[`bulbs/${id}/is_connected`] = false;
    tree.update(`sites/${sid}`, up);
    forgetHub(hid);
  });
  route('POST', '/sites/:site/upload-logs', (ctx) => {
    const {sid, site} = siteOf(ctx);
    const hubs = lanHubs.filter((h) => h.siteId() === sid && keys(site.hubs).includes(h.hubId()));
    if (!hubs.length) fail(503, 'hubs_unreachable', 'No hub of this site is reachable');
    for (const h of hubs) uploads.push({site_id: sid, hub_id: h.hubId(), at: iso(), lines: h.logs()});
    console.log(`[api] logs of ${hubs.length} hub(s) uploaded for site ${sid}`);
  });

  // schedules and alarms (same body style; alarms hold zone_ids as {id: true} and the creator's account_id)
  route('POST', '/sites/:site/schedules', (ctx) => {
    siteOf(ctx);
    const b = pick(ctx.body, SCHEDULE_FIELDS);
    need(b.name && b.start_time && b.end_time && b.zone_id, 'name, start_time, end_time and zone_id are required');
    const {sid} = zoneOf(ctx, b.zone_id);
    const s = Object.assign({id: newId('schedule'), site_id: sid, is_on: true}, b);
    tree.set(`sites/${sid}/schedules/${s.id}`, s);
    return s;
  });
  route('POST', '/sites/:site/alarms', (ctx) => {
    const {sid, acc} = siteOf(ctx);
    const b = pick(ctx.body, ALARM_FIELDS);
    const zones = eventZones(ctx);
    need(b.name && b.time && zones && zones.length, 'name, time and zone_ids are required');
    const a = Object.assign({id: newId('alarm'), site_id: sid, account_id: acc.id, is_on: true, brightness: 1000,
      color_temperature: 2700, duration: 0}, b, {zone_ids: Object.fromEntries(zones.map((z) => [z, true]))});
    tree.set(`sites/${sid}/alarms/${a.id}`, a);
    return a;
  });
  for (const kind of ['schedules', 'alarms']) {
    const mine = (ctx) => {
      const s = siteOf(ctx);
      const e = one(s.site[kind], ctx.params.id, kind);
      return [e.zone_id, ...keys(e.zone_ids)].some((z) => canZone(s.perm, z)) ? Object.assign(s, {e}) : deny('No permission');
    };
    route('PUT', `/sites/:site/${kind}/:id`, (ctx) => {
      const {sid, e} = mine(ctx);
      const b = pick(ctx.body, kind === 'alarms' ? ALARM_FIELDS : SCHEDULE_FIELDS);
      need(b.name !== '', 'name cannot be empty');
      if (b.zone_id) zoneOf(ctx, b.zone_id);
      const zones = kind === 'alarms' && eventZones(ctx);
      if (zones) b.zone_ids = need(zones.length, 'zone_ids cannot be empty') && Object.fromEntries(zones.map((z) => [z, true]));
      tree.set(`sites/${sid}/${kind}/${e.id}`, Object.assign(e, b));
      return tree.get(`sites/${sid}/${kind}/${e.id}`);
    });
    route('DELETE', `/sites/:site/${kind}/:id`, (ctx) => {
      const {sid, e} = mine(ctx);
      tree.remove(`sites/${sid}/${kind}/${e.id}`);
    });
  }

  route('POST', '/sites/:site/strobe', (ctx) => {   // relayed to the site's hubs
    const {sid, site, perm} = siteOf(ctx);
    const b = pick(ctx.body, 'bulb_ids zone_ids strobe_count on description');
    const bulbs = vals(site.bulbs);
    const zones = zonesOf(site, b.zone_ids || []);
    let ids = b.description === 'unassigned' ? bulbs.filter((x) => !x.zone_id).map((x) => x.id)
      : bulbsOf(site, b.bulb_ids || []).concat(bulbs.filter((x) => zones.includes(x.zone_id)).map((x) => x.id));
    ids = [...new Set(ids)];
    need(ids.length, 'Nothing to strobe');
    if (!ids.every((id) => (site.bulbs[id].zone_id ? canZone(perm, site.bulbs[id].zone_id) : perm.is_admin))) deny('No permission for these bulbs');
    for (const h of lanHubs.filter((x) => x.siteId() === sid)) {
      const theirs = ids.filter((id) => site.bulbs[id].hub_id === h.hubId());
      if (theirs.length) h.strobe(theirs, b.strobe_count || 3, b.on !== false);
    }
  });

  route('POST', '/sites/:site/permissions', (ctx) => {
    const {sid} = siteOf(ctx, true);
    const entries = [...arr(ctx.body.admins).map((e) => [e, 'Admin']), ...arr(ctx.body.users).map((e) => [e, 'User'])];
    need(entries.length, 'admins or users is required');
    return userOut(entries.map(([e, level]) => addPermission(sid, e, level))[0]);
  });
  route('PUT', '/sites/:site/permissions/:perm', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const p = one(site.permissions, ctx.params.perm, 'Permission');
    const b = pick(ctx.body, 'access_level zone_ids email');
    need(b.email === undefined || isEmail(b.email), 'A valid email is required');
    const level = b.access_level || p.access_level;
    lastAdmin(site, p, level === 'Admin');
    if (b.email && b.email.toLowerCase() !== p.email.toLowerCase()) {
      if (p.account_id) tree.remove(`accounts/${p.account_id}/sites/${sid}`);
      const acc = byEmail(b.email);
      Object.assign(p, {email: b.email, account_id: acc ? acc.id : null});
    }
    Object.assign(p, {access_level: level, zone_ids: level === 'Admin' ? null : zonesOf(site, b.zone_ids || arr(p.zone_ids))});
    tree.set(`sites/${sid}/permissions/${p.id}`, p);
    grant(sid, p);
    return userOut(p);
  });
  route('DELETE', '/sites/:site/permissions/:perm', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    const p = one(site.permissions, ctx.params.perm, 'Permission');
    lastAdmin(site, p, false);
    revoke(sid, p);
  });

  // Nest: the auth code stands in for the Nest sign-in; that account's structures come from data/nest.json
  const nestPath = (sid) => `sites/${sid}/integrations/nest`;
  route('GET', '/sites/:site/nest', (ctx) => {   // a sign-in with one structure integrates it at once
    const {sid, site} = siteOf(ctx, true);
    const code = ctx.query.get('nest_auth_code');
    const login = (data.nest.accounts || []).find((a) => code && a.auth_code === code) || fail(401, 'unauthorized', 'Nest sign-in failed');
    nestLogins.set(sid, login);
    if (login.structures.length === 1) chooseNest(sid, site, login, {structure_id: login.structures[0].structure_id});
    return {structures: login.structures.map((s) => ({structure_id: s.structure_id, name: s.name}))};
  });
  route('POST', '/sites/:site/nest', (ctx) => {   // {structure_id} chooses a structure, + thermostat_id a thermostat
    const {sid, site} = siteOf(ctx, true);
    chooseNest(sid, site, need(nestLogins.get(sid), 'Nest is not connected'), pick(ctx.body, 'structure_id thermostat_id'));
  });
  function chooseNest(sid, site, login, b) {
    const cur = (site.integrations || {}).nest;
    const st = need(login.structures.find((s) => s.structure_id === (b.structure_id || (cur && cur.structure.id))), 'Unknown structure');
    need(!b.thermostat_id || (st.thermostats || {})[b.thermostat_id], 'Unknown thermostat');
    const same = cur && cur.structure.id === st.structure_id;
    const therms = {};
    for (const [id, t] of Object.entries(st.thermostats || {})) {
      const was = same && ((cur.thermostats || {})[id] || {}).integrated === true;
      therms[id] = {name: t.name, integrated: b.thermostat_id ? id === b.thermostat_id : was};
    }
    tree.set(nestPath(sid), Object.assign({home_away_sync_on: false, protect_alerts_on: false, temperature_variation_on: false},
      same ? cur : {}, {structure: {id: st.structure_id, name: st.name}, thermostats: therms, protects: st.protects || null}));
  }
  route('PUT', '/sites/:site/nest/:flag', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    need(['home_away_sync_on', 'protect_alerts_on', 'temperature_variation_on'].includes(ctx.params.flag), 'Unknown setting');
    need((site.integrations || {}).nest, 'Nest is not connected');
    need(typeof ctx.body.value === 'boolean', 'value must be true or false');
    tree.set(`${nestPath(sid)}/${ctx.params.flag}`, ctx.body.value);
  });
  route('DELETE', '/sites/:site/nest', (ctx) => {
    const {sid, site} = siteOf(ctx, true);
    one({x: (site.integrations || {}).nest || nestLogins.get(sid)}, 'x', 'Nest integration');
    nestLogins.delete(sid);
    tree.remove(nestPath(sid));
  });

  // ---- what the LAN hub stand-ins ask of the backend ----
  const forHubs = {
    attach: (h) => lanHubs.push(h),
    /** POST /hub on a hub: checks what it was given against the registration, then puts the hub online. */
    commission({bearer, body, info}) {
      const reg = hubRegs.get(body.hub_id);
      const site = reg && tree.get(`sites/${reg.site_id}`);
      if (!site || reg.hub_reg_token !== body.hub_reg_token || reg.site_id !== body.site_id) deny('Unknown hub registration');
      if (reg.mac_address !== info.mac_address) deny('Registration is for another hub');
      if (bearer !== `Bearer ${hubAccess.get(reg.site_id)}` || body.offline_token !== site.offline_token) {
        fail(401, 'unauthorized', 'Wrong site credentials');
      }
      delete reg.hub_reg_token;   // single use
      tree.update(`sites/${reg.site_id}`, {
        [`hubs/${reg.id}`]: Object.assign({device_detect_on: false}, (site.hubs || {})[reg.id], {details: Object.assign({}, info,
          {is_connected: true, last_contact_time: localTime(site.time_zone), last_updated: iso()})}),
        hub_ids: [...new Set(arr(site.hub_ids).concat(reg.id))]});
      notify(reg.site_id, 'Hub connected', `${info.model || 'Hub'} ${reg.id} is set up and online`);
      return {hub_id: reg.id, site_id: reg.site_id, offline_token: site.offline_token, hub_access_token: hubAccess.get(reg.site_id)};
    },
    canControl: (accountId, sid, zid) => canZone(tree.get(`accounts/${accountId}/sites/${sid}`), zid),
    zoneExists: (sid, zid) => !!tree.get(`sites/${sid}/zones/${zid}`),
    applyLighting,
    notify,
  };
  const handle = serve((line) => process.env.STUB_VERBOSE && console.log(`[api] ${line}`), (req, body, url) => {
    const [fn, params] = r.find(req.method, url.pathname);
    return fn({req, params, query: url.searchParams, body});
  });
  return {handle, forHubs};
}

module.exports = {createApi, iso, HttpError, fail, need, serve, router, LIGHTING};

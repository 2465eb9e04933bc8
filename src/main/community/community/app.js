/*
 * The community pages: one page, routed by its hash.
 *   #/community/center?language=&host=&userId=     the centre: thoughts, questions and prayers
 *   #/community/center/thought/details?thinkId=    one thought
 *   #/community/center/qas/details?troubleId=      one question
 *   #/community/center/pray/details?prayId=        one prayer
 * Items come from <host>/community/thoughts|qas|prays?start=&rowSize=[&id=], answered as
 * {code: 200, data: [...]} with the fields of IdeaAllDto, QuestionDto and PrayDto. The host comes
 * with the centre's address and is kept for the item pages, which are opened without it. The page
 * asks the phone for everything else through bible://service/... links (ExchangeMainActivity,
 * ExchangeWebActivity), and the phone answers through the functions put on window below.
 */
(function () {
  var KINDS = {
    thought: {api: '/community/thoughts', key: 'thinkId', title: 'Thoughts', like: 'through/likes', likes: 'ThroughLikes', fav: 'through/favorite', favs: 'ThroughsFavorite', favText: 'Save'},
    qas: {api: '/community/qas', key: 'troubleId', title: 'Q&A', like: 'qas/likes', likes: 'QasLikes', fav: 'qas/favorite', favs: 'QasFavorite', favText: 'Save'},
    pray: {api: '/community/prays', key: 'prayId', title: 'Prayers', like: 'pray/likes', likes: 'PrayLikes', fav: 'pray/waiting', favs: 'PrayWaiting', favText: 'Pray for it'}
  };
  var S = {host: localStorage.getItem('community.host') || '', userId: '', user: null, view: '', tab: 'thought', mine: false,
    items: null, detail: null, kind: '', lists: {}, ignored: [], verses: {}, picked: null, pickedText: ''};
  var app = document.getElementById('app');
  var queue = [], busy = false;

  function query(str) {
    var o = {};
    (str || '').split('&').forEach(function (p) {
      var i = p.indexOf('=');
      if (i > 0) o[decodeURIComponent(p.slice(0, i))] = decodeURIComponent(p.slice(i + 1));
    });
    return o;
  }

  function parse(x) {
    try { return typeof x === 'string' ? JSON.parse(x) : x; } catch (e) { return null; }
  }

  function esc(s) {
    return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) {
      return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
    });
  }

  // The WebView drops a link that replaces one not yet handled, so links leave one at a time.
  function send(path, params) {
    var q = Object.keys(params || {}).map(function (k) { return k + '=' + encodeURIComponent(params[k]); }).join('&');
    queue.push('bible://service/' + path + (q ? '?' + q : ''));
    if (!busy) next();
  }

  function next() {
    busy = queue.length > 0;
    if (busy) {
      location.href = queue.shift();
      setTimeout(next, 120);
    }
  }

  function load(kind, id, done) {
    var url = S.host + KINDS[kind].api + '?start=0&rowSize=50' + (id ? '&id=' + encodeURIComponent(id) : '');
    fetch(url).then(function (r) { return r.json(); })
      .then(function (res) { done(res && res.code == 200 && res.data || []); })
      .catch(function () { done(null); });
  }

  function has(list, id) {
    return (S.lists[list] || []).map(String).indexOf(String(id)) >= 0;
  }

  function loggedIn() {
    return !!(S.userId || S.user);
  }

  function itemHtml(kind, it, open) {
    var k = KINDS[kind], id = it[k.key];
    var verse = kind === 'thought' && it.verses && it.verses.length
      ? '<div class="verse">' + esc((it.bookName || '') + ' ' + it.chapterId + ':' + it.verses.join(',')) + (S.verses[id] ? '<br>' + esc(S.verses[id]) : '') + '</div>' : '';
    return '<div class="item" data-kind="' + kind + '" data-id="' + esc(id) + '">'
      + '<div class="who" data-user="' + esc(it.userId) + '">' + (it.avatar ? '<img src="' + esc(it.avatar) + '">' : '')
      + esc(it.nickName) + ' · ' + esc(it.time ? new Date(it.time).toLocaleDateString() : '') + '</div>'
      + '<div' + (open ? ' data-open="1"' : '') + '>' + esc(it.content) + '</div>' + verse
      + '<div class="bar"><a data-act="like" class="' + (has(k.likes, id) ? 'on' : '') + '">' + (kind === 'pray' ? 'Amen ' : '♥ ') + (it.praiserCount || 0) + '</a>'
      + '<a data-act="fav" class="' + (has(k.favs, id) ? 'on' : '') + '">' + k.favText + '</a>'
      + '<a data-act="share">Share</a></div></div>';
  }

  function render() {
    if (S.view === 'detail') {
      app.innerHTML = '<header><a data-go="back">‹</a><b>' + KINDS[S.kind].title + '</b><span></span></header>'
        + (S.detail ? itemHtml(S.kind, S.detail, false) : '<div class="empty">' + (S.detail === null ? 'Cannot reach the server' : 'Loading') + '</div>');
      return;
    }
    var list = (S.items || []).filter(function (it) {
      return S.ignored.indexOf(String(it.userId)) < 0 && (!S.mine || String(it.userId) === String(S.userId));
    });
    app.innerHTML = '<header><a data-go="close">✕</a><b>Community</b><a data-go="verse">Verse</a><a data-go="msgs">Messages</a></header>'
      + '<nav>' + Object.keys(KINDS).map(function (t) {
        return '<a data-tab="' + t + '" class="' + (t === S.tab ? 'on' : '') + '">' + KINDS[t].title + '</a>';
      }).join('') + '</nav>'
      + (S.picked ? '<div class="item"><div class="verse">' + esc(S.picked.bn + ' ' + S.picked.c + ':' + parse(S.picked.v).join(',') + ' (' + S.picked.tbm + ')')
        + '<br>' + esc(S.pickedText) + '</div><div class="bar"><a data-go="shareVerse">Share</a></div></div>' : '')
      + (S.tab === 'pray' ? '<div class="room">Pray <input id="ctime" type="number" min="1" value="10"> min, reminder every '
        + '<input id="ttime" type="number" min="1" value="5"> min <a data-go="room">Enter the prayer room</a> · <a data-go="mine">'
        + (S.mine ? 'All prayers' : 'My prayers') + '</a></div>' : '')
      + (list.length ? list.map(function (it) { return itemHtml(S.tab, it, true); }).join('')
        : '<div class="empty">' + (S.items === null ? 'Loading' : S.items === false ? 'Cannot reach the server' : 'Nothing yet') + '</div>');
  }

  // Thought verses are read from the phone's Bible, one request per translation.
  function askVerses(items) {
    var groups = {};
    items.forEach(function (it) {
      if (!it.bibleId || !it.verses || !it.verses.length) return;
      S.verses[it.thinkId] = '';
      (groups[it.bibleId] = groups[it.bibleId] || []).push({t: it.bibleId, b: it.bookId, c: it.chapterId, v: it.verses.join(',')});
    });
    Object.keys(groups).forEach(function (t) {
      send('find/bible', {bible: JSON.stringify(groups[t]), callback: 'community.verses'});
    });
  }

  function loadCenter() {
    S.items = null;
    render();
    var tab = S.tab;
    load(tab, '', function (data) {
      if (tab !== S.tab) return;
      S.items = data || false;
      render();
      if (tab === 'thought' && data) askVerses(data);
    });
  }

  function route() {
    var h = location.hash.slice(1), i = h.indexOf('?');
    var path = i < 0 ? h : h.slice(0, i), q = query(i < 0 ? '' : h.slice(i + 1));
    if (q.host) {
      S.host = q.host;
      localStorage.setItem('community.host', q.host);
    }
    if (q.userId) S.userId = q.userId;
    var m = path.match(/^\/community\/center\/(thought|qas|pray)\/details$/);
    if (m) {
      S.view = 'detail';
      S.kind = m[1];
      S.detail = undefined;
      send('open/bottombar/hide');
      render();
      load(m[1], q[KINDS[m[1]].key], function (data) {
        if (data && !data.length) return send('check/exists');
        S.detail = data ? data[0] : null;
        render();
        if (data && m[1] === 'thought') askVerses(data);
      });
      return;
    }
    S.view = 'center';
    send('open/bottombar/show');
    loadCenter();
  }

  function find(kind, id) {
    var all = S.view === 'detail' ? [S.detail] : S.items || [];
    return all.filter(function (it) { return it && String(it[KINDS[kind].key]) === String(id); })[0] || {};
  }

  function act(a, kind, id) {
    var k = KINDS[kind];
    if (a === 'share') {
      var it = find(kind, id);
      return send('share/url', {url: S.host + k.api + '?id=' + id, title: it.nickName || k.title, desc: it.content || '', icon: it.avatar || ''});
    }
    if (!loggedIn()) return send('open/easyLogin');
    var list = a === 'like' ? k.likes : k.favs, on = has(list, id);
    send((on ? 'delete/' : 'post/') + (a === 'like' ? k.like : k.fav), {id: id, callback: 'community.done'});
    S.lists[list] = (S.lists[list] || []).map(String).filter(function (x) { return x !== String(id); });
    if (!on) S.lists[list].push(String(id));
    render();
  }

  function go(g) {
    if (g === 'close') send('close/community/close');
    else if (g === 'back') send('open/reback');
    else if (g === 'msgs') send('open/msgs', {type: 0});
    else if (g === 'verse') send('post/bible', {callback: 'community.picked'});
    else if (g === 'mine') { S.mine = !S.mine; render(); }
    else if (g === 'room') {
      var c = Math.max(1, parseInt(document.getElementById('ctime').value, 10) || 1);
      var t = Math.max(1, parseInt(document.getElementById('ttime').value, 10) || 1);
      send('open/pray/room', {ctime: c * 60, ttime: t});
    } else if (g === 'shareVerse') {
      send('share/url', {url: S.host, title: S.picked.bn + ' ' + S.picked.c, desc: S.pickedText, icon: ''});
    }
  }

  app.addEventListener('click', function (e) {
    var t = e.target.closest('[data-act],[data-go],[data-user],[data-open],[data-tab]');
    if (!t) return;
    var item = t.closest('.item'), kind = item && item.getAttribute('data-kind'), id = item && item.getAttribute('data-id');
    if (t.dataset.tab) {
      S.tab = t.dataset.tab;
      S.mine = false;
      loadCenter();
    } else if (t.dataset.go) go(t.dataset.go);
    else if (t.dataset.user) send('open/user/index', {userId: t.dataset.user});
    else if (t.dataset.open) location.hash = '#/community/center/' + kind + '/details?' + KINDS[kind].key + '=' + encodeURIComponent(id);
    else act(t.dataset.act, kind, id);
  });

  // Called by the phone.
  ['FollowsUsers', 'ThroughsFavorite', 'ThroughLikes', 'ThroughLikesComment', 'PrayLikes', 'PrayWaiting',
    'PrayLikesComment', 'PrayLikesAmen', 'QasFavorite', 'QasLikes', 'QasLikesComment'].forEach(function (name) {
    window['nativeLoad' + name] = function (v) {
      S.lists[name] = parse(v) || [];
      render();
    };
  });
  window.nativeLoadUserInfo = function (v) {
    S.user = parse(v);
    if (S.user && S.user.userId) S.userId = String(S.user.userId);
    render();
  };
  window.setSystemThemeColor = function (dark) {
    document.body.className = dark == 1 ? 'dark' : '';
  };
  window.setSystemLogout = function () {
    S.user = null;
    S.userId = '';
    S.lists = {};
    render();
  };
  // Something changed on a profile page: reload the counts and ask for the phone's lists again.
  window.setSystemHandEvent = function () {
    if (S.view === 'center') loadCenter();
    if (loggedIn()) send('open/easyLogin');
  };
  window.systemIgnore = function (v) {
    var d = parse(v) || {}, id = String(d.ignoreId);
    S.ignored = S.ignored.filter(function (x) { return x !== id; });
    if (d.flag != 0) S.ignored.push(id);
    render();
  };
  window.nativeRouterToPrayRecords = function () {
    S.tab = 'pray';
    S.mine = true;
    if (location.hash.indexOf('#/community/center?') === 0 || location.hash === '#/community/center') loadCenter();
    else location.hash = '#/community/center';
  };
  window.community = {
    done: function () {},
    verses: function (v) {
      (parse(v) || []).forEach(function (c) {
        (S.view === 'detail' ? [S.detail] : S.items || []).forEach(function (it) {
          if (it && String(it.bibleId) === String(c.t) && it.bookId == c.b && it.chapterId == c.c && it.verses.indexOf(c.v) >= 0) {
            S.verses[it.thinkId] = (S.verses[it.thinkId] ? S.verses[it.thinkId] + ' ' : '') + c.v + ' ' + c.content;
          }
        });
      });
      render();
    },
    picked: function (v) {
      S.picked = parse(v);
      S.pickedText = '';
      if (!S.picked) return;
      render();
      send('find/bible', {bible: JSON.stringify([{t: S.picked.t, b: S.picked.b, c: S.picked.c, v: parse(S.picked.v).join(',')}]), callback: 'community.pickedText'});
    },
    pickedText: function (v) {
      S.pickedText = (parse(v) || []).map(function (c) { return c.v + ' ' + c.content; }).join(' ');
      render();
    }
  };

  window.addEventListener('hashchange', route);
  route();
})();

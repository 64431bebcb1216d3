-- Source of the asset src/main/assets/dict (SQLite). Remake it with:
--   rm -f src/main/assets/dict && sqlite3 src/main/assets/dict < src/main/sql/dict.sql
-- dict_a..dict_z: voice = "KK;DJ" or one form; des = senses joined by "&&", each a part-of-speech
-- code (SpanBuilder.getPartOfSpeechLabel) then meanings joined by ","; example = "&&" code " "
-- then sentences joined by "^". cedict: English meanings joined by "/". book: 1 = word in that list.
BEGIN;
CREATE TABLE dict_a(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_b(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_c(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_d(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_e(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_f(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_g(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_h(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_i(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_j(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_k(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_l(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_m(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_n(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_o(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_p(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_q(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_r(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_s(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_t(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_u(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_v(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_w(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_x(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_y(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE dict_z(word TEXT, voice TEXT, des BLOB, example BLOB);
CREATE TABLE cedict(simWord TEXT, traWord TEXT, py TEXT, des TEXT);
CREATE TABLE book(word TEXT, cet4 INTEGER, cet6 INTEGER, toefl INTEGER);

INSERT INTO dict_a VALUES
('apple','ˈæpḷ;ˈæpl',CAST('4蘋果,蘋果樹' AS BLOB),CAST('&&4 I eat an apple every day.^The apple tree is in the garden.' AS BLOB)),
('abandon','əˈbændən',CAST('7拋棄,放棄,遺棄&&4放任,放縱' AS BLOB),CAST('&&7 They had to abandon the car in the snow.^Never abandon your dreams.' AS BLOB));
INSERT INTO dict_b VALUES
('book','bʊk;buk',CAST('4書,書籍,本子&&7預訂,預約' AS BLOB),CAST('&&4 She is reading a book.&&7 We need to book a table for two.' AS BLOB)),
('brief','brif;bri:f',CAST('a簡短的,短暫的&&4摘要,簡報&&7向人簡要介紹' AS BLOB),CAST('&&a He gave a brief answer.' AS BLOB));
INSERT INTO dict_c VALUES
('cat','kæt',CAST('4貓,貓科動物' AS BLOB),CAST('&&4 The cat is sleeping on the sofa.' AS BLOB)),
('candid','ˈkændɪd;ˈkændid',CAST('a坦率的,直言的,非擺姿勢拍攝的' AS BLOB),NULL);
INSERT INTO dict_d VALUES
('dog','dɔg',CAST('4狗,犬&&7跟蹤,尾隨' AS BLOB),CAST('&&4 The dog runs after the ball.' AS BLOB)),
('diligent','ˈdɪlədʒənt;ˈdilidʒənt',CAST('a勤奮的,勤勉的,用功的' AS BLOB),CAST('&&a She is a diligent student.' AS BLOB));
INSERT INTO dict_e VALUES
('eat','it;i:t',CAST('7吃,吃掉&&8吃飯,進食' AS BLOB),CAST('&&7 We eat rice every day.&&8 Let us eat at home tonight.' AS BLOB)),
('eager','ˈigɚ;ˈi:gə',CAST('a渴望的,熱切的,熱心的' AS BLOB),CAST('&&a The children are eager to learn.' AS BLOB));
INSERT INTO dict_f VALUES
('friend','frɛnd;frend',CAST('4朋友,友人,支持者' AS BLOB),CAST('&&4 He is my best friend.^A friend in need is a friend indeed.' AS BLOB)),
('fragile','ˈfrædʒəl;ˈfrædʒail',CAST('a易碎的,脆弱的,虛弱的' AS BLOB),CAST('&&a This glass is fragile.' AS BLOB));
INSERT INTO dict_g VALUES
('good','gʊd;gud',CAST('a好的,優良的,善良的&&4好處,利益' AS BLOB),CAST('&&a It is a good idea.&&4 It is for your own good.' AS BLOB)),
('genuine','ˈdʒɛnjʊɪn;ˈdʒenjuin',CAST('a真正的,真誠的,非偽造的' AS BLOB),CAST('&&a This is a genuine diamond.' AS BLOB));
INSERT INTO dict_h VALUES
('happy','ˈhæpɪ;ˈhæpi',CAST('a快樂的,幸福的,樂意的' AS BLOB),CAST('&&a I am happy to see you.' AS BLOB)),
('hostile','ˈhɑstɪl;ˈhɔstail',CAST('a敵對的,敵意的,不友善的' AS BLOB),NULL);
INSERT INTO dict_i VALUES
('ignore','ɪgˈnor;igˈnɔ:',CAST('7忽視,不理會,忽略' AS BLOB),CAST('&&7 Do not ignore the warning.' AS BLOB));
INSERT INTO dict_j VALUES
('just','dʒʌst',CAST('1剛才,僅僅,正好&&a公正的,正義的' AS BLOB),CAST('&&1 I have just finished my work.' AS BLOB));
INSERT INTO dict_k VALUES
('kind','kaɪnd;kaind',CAST('a仁慈的,友好的,和藹的&&4種類,類型' AS BLOB),CAST('&&a It is very kind of you.&&4 What kind of music do you like?' AS BLOB));
INSERT INTO dict_l VALUES
('love','lʌv',CAST('4愛,愛情,喜愛&&7愛,熱愛,喜歡' AS BLOB),CAST('&&7 I love my family.' AS BLOB));
INSERT INTO dict_m VALUES
('migrate','ˈmaɪgret;maiˈgreit',CAST('8遷移,移居,遷徙' AS BLOB),CAST('&&8 Birds migrate south in winter.' AS BLOB));
INSERT INTO dict_n VALUES
('name','nem;neim',CAST('4名字,名稱,名聲&&7命名,說出名字,任命' AS BLOB),CAST('&&4 What is your name?' AS BLOB)),
('notion','ˈnoʃən;ˈnəuʃən',CAST('4概念,觀念,想法' AS BLOB),CAST('&&4 I have no notion of what he means.' AS BLOB));
INSERT INTO dict_o VALUES
('open','ˈopən;ˈəupən',CAST('a開著的,開放的,公開的&&7打開,開始&&8開,開張' AS BLOB),CAST('&&7 Please open the door.' AS BLOB)),
('obscure','əbˈskjʊr;əbˈskjuə',CAST('a模糊的,晦澀的,無名的&&7使模糊,遮掩' AS BLOB),NULL);
INSERT INTO dict_q VALUES
('quote','kwot;kwəut',CAST('7引用,引述,報價&&4引文,報價' AS BLOB),CAST('&&7 He likes to quote Shakespeare.' AS BLOB));
INSERT INTO dict_r VALUES
('run','rʌn',CAST('8跑,奔跑,運轉&&7經營,管理&&4跑步,賽跑' AS BLOB),CAST('&&8 I run every morning.&&7 They run a small shop.' AS BLOB)),
('rigid','ˈrɪdʒɪd;ˈridʒid',CAST('a僵硬的,嚴格的,死板的' AS BLOB),NULL);
INSERT INTO dict_t VALUES
('theory','ˈθiərɪ;ˈθiəri',CAST('4理論,學說,見解' AS BLOB),CAST('&&4 The theory is hard to prove.' AS BLOB));
INSERT INTO dict_u VALUES
('urban','ˈɝbən;ˈə:bən',CAST('a城市的,都市的' AS BLOB),CAST('&&a Urban life is busy.' AS BLOB));
INSERT INTO dict_v VALUES
('vague','veg;veig',CAST('a模糊的,含糊的,不明確的' AS BLOB),NULL);
INSERT INTO dict_w VALUES
('water','ˈwɔtɚ;ˈwɔ:tə',CAST('4水,水域&&7澆水,灌溉' AS BLOB),CAST('&&4 Please give me some water.^Water boils at 100 degrees.&&7 Water the flowers every day.' AS BLOB));
INSERT INTO dict_y VALUES
('yield','jild;ji:ld',CAST('7生產,產出,讓出&&8屈服,讓步&&4產量,收益' AS BLOB),CAST('&&8 He would not yield to pressure.' AS BLOB));
INSERT INTO dict_z VALUES
('zeal','zil;zi:l',CAST('4熱情,熱心,熱忱' AS BLOB),NULL);

INSERT INTO cedict VALUES
('苹果','蘋果','píng guǒ','apple'),
('学习','學習','xué xí','to learn/to study'),
('书','書','shū','book/letter/document'),
('电脑','電腦','diàn nǎo','computer'),
('图书馆','圖書館','tú shū guǎn','library'),
('爱','愛','ài','to love/affection'),
('快乐','快樂','kuài lè','happy/merry'),
('猫','貓','māo','cat'),
('你好','你好','nǐ hǎo','hello/hi'),
('朋友','朋友','péng you','friend'),
('水','水','shuǐ','water'),
('狗','狗','gǒu','dog');

INSERT INTO book VALUES
('apple',1,0,0),('book',1,0,0),('cat',1,0,0),('dog',1,0,0),('eat',1,0,0),('friend',1,0,0),
('good',1,0,0),('happy',1,0,0),('just',1,0,0),('kind',1,0,0),('love',1,0,0),('name',1,0,0),
('open',1,0,0),('run',1,0,0),('water',1,0,0),('brief',1,1,0),
('abandon',0,1,1),('candid',0,1,0),('diligent',0,1,1),('eager',0,1,0),('fragile',0,1,1),
('genuine',0,1,1),('hostile',0,1,1),('ignore',0,1,1),('notion',0,1,1),('obscure',0,1,1),
('quote',0,1,1),('rigid',0,1,0),('vague',0,1,1),('yield',0,1,1),
('migrate',0,0,1),('theory',0,0,1),('urban',0,0,1),('zeal',0,0,1);
COMMIT;
